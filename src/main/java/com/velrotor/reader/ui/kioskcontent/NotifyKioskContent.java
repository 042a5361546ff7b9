package com.velrotor.reader.ui.kioskcontent;

/**
 * Told by the pager when its page becomes the selected one, or when another page does.
 */
public interface NotifyKioskContent {
    void notifyKioskFragmentSelected();

    void notifyKioskFragmentReset();
}
