package com.velrotor.reader

import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.core.di.app.GenericComponentWrapper

/** Injection target of GenericComponent; no screen of the app starts it. */
class ImageGalleryActivity : BaseKtActivity() {

    override fun injectDaggerComponent() {
        GenericComponentWrapper.getGenericComponent(application).inject(this)
    }
}
