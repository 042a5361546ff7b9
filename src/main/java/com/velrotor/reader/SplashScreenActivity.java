/*
 * Picks the first screen once, in onCreate: nextScreen builds the intent from the network state,
 * the app config's navigation and the launch intent. The splash then starts that intent and
 * finishes itself. No other screen is shown on the way.
 */
package com.velrotor.reader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.LibraryActivity;

import org.json.JSONObject;

import javax.inject.Inject;

/**
 * The launcher screen: reads the app config and hands over to the kiosk, or to the library with a
 * message when there is no network. A deep link goes on to the kiosk, which follows it.
 */
public class SplashScreenActivity extends BaseActivity {

    @Inject
    AudioRepository audioRepository;
    @Inject
    AppPrefs appPrefs;
    @Inject
    AppResources appResources;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startActivity(nextScreen());
        // Finishing right after starting keeps the splash out of the back stack, so Back from the
        // next screen does not return here.
        finish();
    }

    private Intent nextScreen() {
        // With no network the kiosk is skipped, and this branch does not forward the launch
        // intent's data to the library.
        if (NetworksUtility.noNetworkAvailable()) {
            return new Intent(this, LibraryActivity.class)
                    .putExtra(LibraryActivity.INFO_MESSAGE_TO_DISPLAY_IN_LIBRARY, appResources.getString(R.string.no_network));
        }
        Intent kiosk = new Intent(this, KioskActivity.class);
        JSONObject firstKiosk = AppConfig.getConfig().getNavigation().getFirstKiosk();
        // With no first kiosk in the config, the navigation item extra is left out of the kiosk
        // intent.
        if (firstKiosk != null) {
            kiosk.putExtra(EXTRA_NAV_DRAWER_ITEM_ID, firstKiosk.optString("id"));
        }
        Uri link = getIntent().getData();
        // Only a VIEW intent that has data counts as a deep link; a launcher start uses the MAIN
        // action and adds nothing here.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && link != null) {
            kiosk.setData(link);
        }
        return kiosk;
    }
}
