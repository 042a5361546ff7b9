/*
 * Kiosk page contract that adds teaser refreshes and access to the page's provisional item.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.base.model.ProvisionalKt;

public interface IKioskContentFragment extends KioskFragment {
    void updateArticleTeasers();

    void updateRssTeasers();

    ProvisionalKt.ProvisionalItem getProvisional();
}
