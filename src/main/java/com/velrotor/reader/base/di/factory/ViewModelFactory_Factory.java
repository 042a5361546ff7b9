/*
 * Supplies ViewModelFactory objects through the dependency-injection Factory contract. Each get()
 * call reads the current map from ViewModel classes to their providers and builds a new
 * ViewModelFactory around it. The static create and newInstance methods let callers build the
 * factory or the product without an instance.
 */
package com.velrotor.reader.base.di.factory;

import androidx.lifecycle.ViewModel;

import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

public final class ViewModelFactory_Factory implements Factory<ViewModelFactory> {
  private final Provider<Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>>> creatorsProvider;

  public ViewModelFactory_Factory(
      Provider<Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>>> creatorsProvider) {
    this.creatorsProvider = creatorsProvider;
  }

  @Override
  public ViewModelFactory get() {
    // The map is fetched on every call, so each factory sees whatever the provider returns at that
    // moment.
    return newInstance(creatorsProvider.get());
  }

  public static ViewModelFactory_Factory create(
      Provider<Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>>> creatorsProvider) {
    return new ViewModelFactory_Factory(creatorsProvider);
  }

  public static ViewModelFactory newInstance(
      Map<Class<? extends ViewModel>, Provider<BaseViewModel<?>>> creators) {
    return new ViewModelFactory(creators);
  }
}
