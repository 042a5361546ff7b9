/*
 * Opens VersionActivity with verbose logging switched on, then checks the version text and that a
 * tap on the logo adds the fragment tagged easter_egg. The static flag L.isVerboseLogging is set
 * inside the test and reset in tearDown, so later tests see it off.
 */
package com.velrotor.reader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.velrotor.reader.base.utils.L;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest {

    @After
    public void tearDown() {
        // Resets the static flag whatever the outcome, because it outlives this test instance.
        L.isVerboseLogging = false;
    }

    @Test
    public void showsTheVersionAndTheEasterEggOnTheLogo() {
        L.isVerboseLogging = true;
        VersionActivity activity = Robolectric.setupActivity(VersionActivity.class);

        String text = ((TextView) activity.findViewById(R.id.version_text)).getText().toString();
        assertTrue(text.contains(BuildConfig.VERSION_NAME));
        assertFalse(text.contains("(0)"));
        assertTrue(text.contains(activity.getString(R.string.verbose_logging_on)));

        activity.findViewById(R.id.version_logo).performClick();
        // Idling the main looper runs pending work, such as a fragment commit, before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("easter_egg"));
    }
}
