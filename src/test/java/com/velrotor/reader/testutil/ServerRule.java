package com.velrotor.reader.testutil;

import android.preference.PreferenceManager;

import androidx.work.impl.WorkManagerImpl;

import com.velrotor.reader.OpenOrStartDownloadTask;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.stubserver.ContentServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import kotlinx.coroutines.Job;

/**
 * Starts the content server stand-in on a free port for each test and points the app at it. The
 * app-wide Dagger graph and WorkManager are dropped first, so each test's Application builds its
 * own, as a new process would. So is the app-wide job that opens an issue: an earlier test's
 * screens are never destroyed, and a run they left active would drop this test's taps.
 */
public class ServerRule extends ExternalResource {

    private ContentServer mServer;

    @Override
    protected void before() throws Exception {
        for (Field graph : new Field[]{CoreComponentWrapper.class.getDeclaredField("coreComponentWrapper"),
                GenericComponentWrapper.class.getDeclaredField("genericComponentWrapper"),
                WorkManagerImpl.class.getDeclaredField("sDelegatedInstance"), WorkManagerImpl.class.getDeclaredField("sDefaultInstance")}) {
            graph.setAccessible(true);
            graph.set(null, null);
        }
        Job opening = OpenOrStartDownloadTask.Companion.getJob();
        if (opening != null) {
            opening.cancel(null);
        }
        mServer = ContentServer.start(0);
        pointAppAt(getUrl());
    }

    /** The app sends its requests to url from now on; a closed port stands for a lost connection. */
    public static void pointAppAt(String url) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(URLHelper.SERVER_BASE_URL_PREFERENCE, url).commit();
    }

    @Override
    protected void after() {
        mServer.stop();
    }

    /** The server serves another data set from now on, at the same address. */
    public void restart(File dataDir) throws IOException {
        int port = mServer.port();
        mServer.stop();
        mServer = ContentServer.start(port, dataDir);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.port();
    }
}
