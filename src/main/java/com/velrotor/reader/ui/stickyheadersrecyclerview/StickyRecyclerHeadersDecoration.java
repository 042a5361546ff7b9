/*
 * Gives each header group of a RecyclerView a header that this decoration paints, rather than one
 * shown as a list item. getItemOffsets opens a gap above each item whose header id differs from
 * the previous item's. onDrawOver paints the matching header into that gap, and paints a pinned
 * copy over the first visible child. Header views come from the adapter's header holder methods
 * through getHeader, which builds the view for each id once and keeps it in mHeaderViews.
 */
package com.velrotor.reader.ui.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a header above the first item of each header group of a vertical list, and keeps the
 * header of the group at the top of the list stuck there until the next group pushes it out.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

    private final StickyRecyclerHeadersAdapter mAdapter;
    /**
     * Keyed by header id. A header is bound with the first position that asks for its id, then
     * reused unchanged for every item with that id.
     */
    private final LongSparseArray<View> mHeaderViews = new LongSparseArray<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            // The gap equals the header's measured height, so a header painted at the child's top
            // minus that height fills it exactly.
            outRect.top = getHeader(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The first child always gets a header, the pinned one, even when it sits in the
            // middle of its group.
            if (position == RecyclerView.NO_POSITION || (i > 0 && !startsGroup(position))) {
                continue;
            }
            View header = getHeader(parent, position);
            int top = child.getTop() - header.getHeight();
            if (i == 0) {
                // Clamping to 0 pins the header. With a 40 px header and a first child scrolled to
                // top -100, top goes from -140 to 0.
                top = Math.max(0, top);
                View next = nextGroupStart(parent, position);
                if (next != null) {
                    // The next group's own header sits one header height above that group's first
                    // item, so the pinned header stops just above it. With the next group at top
                    // 60, top becomes min(0, 60 - 80) = -20, pushing the header up 20 px.
                    top = Math.min(top, next.getTop() - 2 * header.getHeight());
                }
            }
            canvas.save();
            canvas.translate(child.getLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private View nextGroupStart(RecyclerView parent, int position) {
        long headerId = mAdapter.getHeaderId(position);
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition != RecyclerView.NO_POSITION && mAdapter.getHeaderId(childPosition) != headerId) {
                return child;
            }
        }
        return null;
    }

    private boolean startsGroup(int position) {
        return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    @SuppressWarnings("unchecked")
    private View getHeader(RecyclerView parent, int position) {
        long headerId = mAdapter.getHeaderId(position);
        View header = mHeaderViews.get(headerId);
        if (header == null) {
            RecyclerView.ViewHolder holder = mAdapter.onCreateHeaderViewHolder(parent);
            mAdapter.onBindHeaderViewHolder(holder, position);
            header = holder.itemView;
            // Width is fixed to the list's width less its horizontal padding, through
            // getChildMeasureSpec. Height is left free, so a header without layout params wraps
            // its content.
            int width = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int height = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams params = header.getLayoutParams();
            header.measure(ViewGroup.getChildMeasureSpec(width, parent.getPaddingLeft() + parent.getPaddingRight(),
                            params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.width),
                    ViewGroup.getChildMeasureSpec(height, 0, params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height));
            // Laying out at the origin gives the view the size that getHeight reports. Drawing
            // then places it by translating the canvas.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            mHeaderViews.put(headerId, header);
        }
        return header;
    }
}
