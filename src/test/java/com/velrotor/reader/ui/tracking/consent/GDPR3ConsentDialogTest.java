/*
 * Robolectric tests for GDPR3ConsentDialog in a live VersionActivity. The choose helper shows the
 * dialog, ticks group boxes by position and presses a button, while mEvents records the
 * Consent3SharedViewModel events. The tests then check ConsentPreferences, the AppPrefs tracking
 * switch, the TrackingUtilities trackers and a single FinishedFlow event.
 */
package com.velrotor.reader.ui.tracking.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.velrotor.reader.R;
import com.velrotor.reader.VersionActivity;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.ConsentPreferences;
import com.velrotor.reader.base.tracking.LogTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GDPR3ConsentDialogTest {

    /**
     * Both choose calls of a test share this list, which is why the second test clears it between
     * them.
     */
    private final List<Consent3SharedViewModel.ViewModelEvents> mEvents = new ArrayList<>();

    @After
    public void tearDown() {
        // Otherwise the singleton's trackers would survive into the next test's empty-tracker
        // check.
        TrackingUtilities.INSTANCE.clear();
    }

    /** Shows the dialog on a screen of the app, ticks the given group boxes and presses a button. */
    private void choose(int button, int... boxesToTick) {
        VersionActivity host = Robolectric.setupActivity(VersionActivity.class);
        host.getViewModel(Consent3SharedViewModel.class).getEventStream().subscribe(mEvents::add);
        GDPR3ConsentDialog.newInstance().show(host.getSupportFragmentManager(), "GDPR3ConsentDialog");
        // Fragment transactions commit asynchronously, and idling runs this one so the dialog
        // exists for the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((GDPR3ConsentDialog) host.getSupportFragmentManager()
                .findFragmentByTag("GDPR3ConsentDialog")).getDialog();
        // Boxes are found by their position, and the first test takes index 1 to be the tracking
        // group.
        LinearLayout groups = dialog.findViewById(R.id.consent_groups);
        for (int box : boxesToTick) {
            ((CheckBox) groups.getChildAt(box)).setChecked(true);
        }
        dialog.getButton(button).performClick();
        // AlertDialog delivers button clicks through a handler message, so the effects of the
        // click happen only on this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectedGroupsAreStoredAndSwitchTrackingOn() {
        // Only box 1 is ticked, yet necessary is expected to be checked as well.
        choose(DialogInterface.BUTTON_NEUTRAL, 1);

        ConsentPreferences consent = ConsentPreferences.Companion.instance();
        assertTrue(consent.isConsentGroupChecked("necessary"));
        assertTrue(consent.isConsentGroupChecked("tracking"));
        assertFalse(consent.isConsentGroupChecked("targeting"));
        assertTrue(AppPrefs.Companion.instance().getTrackingEnabled());
        assertTrue(TrackingUtilities.INSTANCE.getTrackers().iterator().next() instanceof LogTracker);
        assertEquals(List.of(new Consent3SharedViewModel.ViewModelEvents.FinishedFlow(true)), mEvents);
    }

    @Test
    public void onlyNecessaryTurnsTrackingOffAndDropsEarlierChoices() {
        // The first pass only leaves an earlier stored choice, and its events are cleared.
        choose(DialogInterface.BUTTON_POSITIVE);
        mEvents.clear();

        // The negative button is expected to ignore the ticked boxes.
        choose(DialogInterface.BUTTON_NEGATIVE, 1, 2);

        ConsentPreferences consent = ConsentPreferences.Companion.instance();
        assertFalse(consent.isConsentGroupChecked("tracking"));
        assertFalse(consent.isConsentGroupChecked("targeting"));
        assertFalse(AppPrefs.Companion.instance().getTrackingEnabled());
        assertFalse(TrackingUtilities.INSTANCE.getTrackers().iterator().hasNext());
        assertEquals(List.of(new Consent3SharedViewModel.ViewModelEvents.FinishedFlow(false)), mEvents);
    }
}
