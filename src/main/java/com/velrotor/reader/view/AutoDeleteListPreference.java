package com.velrotor.reader.view;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.velrotor.reader.R;

/**
 * The number of newest editions auto delete keeps ("0" = auto delete off). The entries are made
 * from the values, worded with the app's publication term.
 */
public class AutoDeleteListPreference extends ListPreference {

    public AutoDeleteListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        final CharSequence[] values = getEntryValues();
        final CharSequence[] entries = new CharSequence[values.length];
        final String term = context.getString(R.string.defaultPublicationsTerm);
        for (int i = 0; i < values.length; i++) {
            entries[i] = "0".contentEquals(values[i]) ? context.getString(R.string.auto_delete_off)
                    : context.getString(R.string.auto_delete_keep, values[i], term);
        }
        setEntries(entries);
    }

    /** Opens the choice dialog, as a tap on the preference does. */
    public void show() {
        showDialog(null);
    }
}
