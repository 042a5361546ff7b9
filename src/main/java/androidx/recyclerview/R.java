package androidx.recyclerview;

public final class R {
    private R() {
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness = 2131165430;
        public static final int fastscroll_margin = 2131165431;
        public static final int fastscroll_minimum_range = 2131165432;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165451;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165452;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165453;
        private dimen() {
        }
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131427783;
        private id() {
        }
    }

    public static final class attr {
        public static final int fastScrollEnabled = 2130968881;
        public static final int fastScrollHorizontalThumbDrawable = 2130968882;
        public static final int fastScrollHorizontalTrackDrawable = 2130968883;
        public static final int fastScrollVerticalThumbDrawable = 2130968884;
        public static final int fastScrollVerticalTrackDrawable = 2130968885;
        public static final int layoutManager = 2130968987;
        public static final int recyclerViewStyle = 2130969190;
        public static final int reverseLayout = 2130969197;
        public static final int spanCount = 2130969254;
        public static final int stackFromEnd = 2130969266;
        private attr() {
        }
    }

    public static final class styleable {
        public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130968881, 2130968882, 2130968883, 2130968884, 2130968885, 2130968987, 2130969197, 2130969254, 2130969266};
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;
        private styleable() {
        }
    }
}
