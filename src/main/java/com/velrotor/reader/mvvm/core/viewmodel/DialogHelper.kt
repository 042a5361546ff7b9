package com.velrotor.reader.mvvm.core.viewmodel

/** Lets a view model show a message on the screen it currently serves. */
interface DialogHelper {
    fun showErrorDialog(message: String)
}
