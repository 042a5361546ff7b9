/*
 * Hosts the settings fragment under a toolbar with an up button and answers a notification
 * permission request launched through mPermissionResult. On a fresh start the fragment is added
 * once to the container, with the auto-delete flag from the intent. Leaving the screen plays a
 * slide-out animation.
 */
package com.velrotor.reader.ui;

import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.fragment.SettingsFragment;
import com.velrotor.reader.utilities.ActivityUtility;

public class SettingsActivity extends BaseActivity {

    private static final String TAG = SettingsActivity.class.getSimpleName();
    SettingsFragment fragment;
    /**
     * Public so other code can launch the request; the answer comes back in the callback set up in
     * onCreate.
     */
    public ActivityResultLauncher<String> mPermissionResult;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered at the top of onCreate because the Activity Result API only allows
        // registration before the activity is started. The result marks the prompt as shown,
        // whether granted or not, and passes the grant on to the fragment.
        mPermissionResult = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean isGiven) {
                AppPrefs.Companion.instance().setAndroid13runtimeNotificationPermissionShown(true);
                fragment.setNotificationsAllowed(isGiven);
            }
        });

        setContentView(R.layout.activity_settings);

        Toolbar toolbar = getActionBarToolbar();
        getSupportActionBar().setTitle(R.string.preferences);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.onBackPressed();
            }
        });

        if (savedInstanceState == null) {
            fragment = new SettingsFragment();
            final Bundle args = new Bundle();
            // Passes false as the fallback for when the intent lacks the flag.
            args.putBoolean("extra_open_auto_delete", ActivityUtility.get(getIntent(), savedInstanceState, "extra_open_auto_delete", false));
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        } else {
            // After a recreation the restored fragment is looked up, for the permission callback above.
            fragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public boolean getShowFloatingAudioView() {
        return false;
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Applied right after the default back handling, so leaving slides out to the right.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(this.getApplication()).inject(this);
    }
}
