/*
 * Base for view models. It collects Rx subscriptions passed to disposeOnDestroy, disposes all of
 * them when the view model is cleared, and drops its dialog helper.
 */
package com.velrotor.reader.mvvm.core.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

abstract class BaseViewModel<T> : ViewModel() {

    var dialogHelper: DialogHelper? = null

    private val disposables = CompositeDisposable()

    fun disposeOnDestroy(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onCleared() {
        disposables.clear()
        dialogHelper = null
        super.onCleared()
    }
}
