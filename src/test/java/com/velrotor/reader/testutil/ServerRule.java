package com.velrotor.reader.testutil;

import android.preference.PreferenceManager;

import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.stubserver.ContentServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** Starts the content server stand-in on a free port for each test and points the app at it. */
public class ServerRule extends ExternalResource {

    private ContentServer mServer;

    @Override
    protected void before() throws IOException {
        mServer = ContentServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(URLHelper.SERVER_BASE_URL_PREFERENCE, getUrl()).commit();
    }

    @Override
    protected void after() {
        mServer.stop();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.port();
    }
}
