package com.velrotor.reader.ui

import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.core.di.app.GenericComponentWrapper

/** Injection target of GenericComponent; no screen of the app starts it. */
class PagesOverviewActivity : BaseKtActivity() {

    override fun injectDaggerComponent() {
        GenericComponentWrapper.getGenericComponent(application).inject(this)
    }
}
