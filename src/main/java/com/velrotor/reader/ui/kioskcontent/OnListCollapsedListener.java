/*
 * Callback that reports which category's list was collapsed.
 */
package com.velrotor.reader.ui.kioskcontent;

public interface OnListCollapsedListener {
    void listCollapsed(String category);
}
