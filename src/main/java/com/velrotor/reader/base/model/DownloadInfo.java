package com.velrotor.reader.base.model;

import com.velrotor.reader.base.authenticate.AuthenticateManager;

import java.util.concurrent.Executor;

/**
 * The state of one catalog's download, kept by the DownloadManager. Status codes: 190 pending,
 * 192 running, 193 paused, 200 complete, 400 and above failed.
 */
public class DownloadInfo {

    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_PAUSED = 193;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_FAILED = 490;

    /** The download work itself; it sets the final status. */
    public interface Job {
        void download(DownloadInfo info, AuthenticateManager authenticateManager) throws Exception;
    }

    public final String mCustomer;
    public final int mCatalog;
    public volatile int mStatus;
    private final Job mJob;

    public DownloadInfo(String customer, int catalog, int status, Job job) {
        mCustomer = customer;
        mCatalog = catalog;
        mStatus = status;
        mJob = job;
    }

    /** Runs the download on the executor when it waits (pending or paused); a failure marks it failed. */
    public synchronized void startDownloadIfReady(Executor executor, AuthenticateManager authenticateManager) {
        if (mStatus != STATUS_PENDING && mStatus != STATUS_PAUSED) {
            return;
        }
        mStatus = STATUS_RUNNING;
        executor.execute(() -> {
            try {
                mJob.download(this, authenticateManager);
            } catch (Exception e) {
                mStatus = STATUS_FAILED;
            }
        });
    }
}
