/*
 * Starts the web screen the way the app does, by taking the intent that openWebActivity starts
 * from a host activity and building WebActivity from it. It then checks the shown title and the
 * URL the web view loaded; the test expects the "{BASE}" prefix of the given address to come out
 * as the local test server's URL.
 */
package com.velrotor.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.velrotor.reader.R;
import com.velrotor.reader.testutil.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Rule
    public final ServerRule mServer = new ServerRule();

    @Test
    public void showsTheWebPageUnderItsTitle() {
        Activity host = Robolectric.setupActivity(Activity.class);
        WebActivity.openWebActivity(host, "{BASE}/rss/feed.xml", "News");
        Intent intent = shadowOf(host).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        assertEquals("News", web.getTitle().toString());
        assertEquals(mServer.getUrl() + "/rss/feed.xml", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
