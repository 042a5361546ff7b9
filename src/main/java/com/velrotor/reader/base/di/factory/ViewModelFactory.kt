/*
 * Builds view models for ViewModelProvider from a map of Dagger providers keyed by class. It tries
 * the exact class first and then any registered subtype. The chosen provider supplies the
 * instance, which is cast to the requested type.
 */
package com.velrotor.reader.base.di.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel

import dagger.Reusable

import javax.inject.Inject
import javax.inject.Provider

@Reusable
class ViewModelFactory @Inject constructor(
        private var creators: MutableMap<Class<out ViewModel?>?, Provider<BaseViewModel<*>>>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        var creator: Provider<out ViewModel?>? = creators[modelClass]
        if (creator == null) {
            // Fall back to the first registered class that is a subtype of the requested one
            for ((key, value) in creators.entries) {
                // Example: a request for BaseViewModel matches whichever audio view model comes
                // first in map iteration order.
                if (modelClass.isAssignableFrom(key!!)) {
                    creator = value
                    break
                }
            }
        }
        if (creator == null) {
            throw IllegalArgumentException("unknown model class $modelClass")
        }
        // The cast is unchecked under erasure, so a wrong type would only fail where the result is
        // used. Exceptions from the provider are rethrown wrapped in a RuntimeException.
        try {
            return creator.get() as T
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}
