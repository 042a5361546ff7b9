/*
 * Dagger Factory that builds AudioDownloadTracker from a DownloadManager provider. Each get asks
 * the provider for a manager and builds a new tracker through newInstance.
 */
package com.velrotor.reader.base.audio.download;

import com.google.android.exoplayer2.offline.DownloadManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioDownloadTracker_Factory implements Factory<AudioDownloadTracker> {
  private final Provider<DownloadManager> downloadManagerProvider;

  public AudioDownloadTracker_Factory(Provider<DownloadManager> downloadManagerProvider) {
    this.downloadManagerProvider = downloadManagerProvider;
  }

  @Override
  public AudioDownloadTracker get() {
    // Any single shared tracker depends on the component scope, not on this get.
    return newInstance(downloadManagerProvider.get());
  }

  public static AudioDownloadTracker_Factory create(Provider<DownloadManager> downloadManagerProvider) {
    return new AudioDownloadTracker_Factory(downloadManagerProvider);
  }

  public static AudioDownloadTracker newInstance(DownloadManager downloadManager) {
    return new AudioDownloadTracker(downloadManager);
  }
}
