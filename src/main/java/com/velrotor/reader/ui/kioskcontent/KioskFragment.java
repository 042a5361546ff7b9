package com.velrotor.reader.ui.kioskcontent;

/**
 * A page of the kiosk pager; its title is the tab text.
 */
public interface KioskFragment {
    String getTitle();

    interface OnScrolledListener {
        void scrollContent(int position, int absoluteScrollY, int dY);
    }
}
