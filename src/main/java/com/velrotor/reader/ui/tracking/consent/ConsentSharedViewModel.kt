package com.velrotor.reader.ui.tracking.consent

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import javax.inject.Inject

/** View model of the earlier consent dialog; bound in the component's map, used by no screen here. */
class ConsentSharedViewModel @Inject constructor(appResources: AppResources) : BaseViewModel<Any>()
