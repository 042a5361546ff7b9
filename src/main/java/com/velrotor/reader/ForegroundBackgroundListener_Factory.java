/*
 * Dagger factory for the lifecycle listener: get and the static newInstance each build a new
 * listener with no arguments, and create returns a fresh factory.
 */
package com.velrotor.reader;

import dagger.internal.Factory;

public final class ForegroundBackgroundListener_Factory implements Factory<ForegroundBackgroundListener> {
  public ForegroundBackgroundListener_Factory() {
  }

  @Override
  public ForegroundBackgroundListener get() {
    return newInstance();
  }

  public static ForegroundBackgroundListener_Factory create() {
    return new ForegroundBackgroundListener_Factory();
  }

  public static ForegroundBackgroundListener newInstance() {
    return new ForegroundBackgroundListener();
  }
}
