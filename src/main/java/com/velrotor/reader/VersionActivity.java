package com.velrotor.reader;

import android.os.Bundle;
import android.widget.TextView;

import com.velrotor.reader.base.BaseKtActivity;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.fragments.dialogs.EasterEggDialog;

/**
 * Shows the app's version and whether verbose logging is on (settings turns it on when opening
 * this screen). A tap on the logo shows the easter egg.
 */
public class VersionActivity extends BaseKtActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        setTitle(R.string.version_title);
        String text = getString(R.string.version_text, getString(R.string.app_name), BuildConfig.VERSION_NAME, Application.getVersionCode());
        if (L.isVerboseLogging) {
            text += "\n" + getString(R.string.verbose_logging_on);
        }
        ((TextView) findViewById(R.id.version_text)).setText(text);
        findViewById(R.id.version_logo).setOnClickListener(v -> new EasterEggDialog().show(getFragmentManager(), "easter_egg"));
    }

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }
}
