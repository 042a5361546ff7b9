package com.velrotor.reader.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.AudioRepository;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel;
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet;
import com.velrotor.reader.base.di.factory.ViewModelFactory;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel;
import com.velrotor.reader.mvvm.core.viewmodel.DialogHelper;

import javax.inject.Inject;

/**
 * Root of every screen: fills its injected fields before the framework restores state, and hands
 * out view models built by the component's ViewModelFactory.
 */
public abstract class BaseKtActivity extends RxAppCompatActivity implements DialogHelper {

    @Inject
    public ViewModelFactory viewModelFactory;
    @Inject
    public AppResources appResources;
    @Inject
    public AppPrefs appPrefs;
    @Inject
    public AudioPlayerHelper audioPlayerHelper;
    @Inject
    public AudioRepository audioRepository;

    public abstract void injectDaggerComponent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        injectDaggerComponent();
        super.onCreate(savedInstanceState);
    }

    /**
     * Lays the floating player at the bottom of the screen: while the player holds an item it
     * shows its title, and a tap opens the player sheet.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!getShowFloatingAudioView()) {
            return;
        }
        ViewGroup content = findViewById(android.R.id.content);
        View screen = content.getChildAt(0);
        int screenMargin = screen == null ? 0 : ((ViewGroup.MarginLayoutParams) screen.getLayoutParams()).bottomMargin;
        TextView floating = (TextView) getLayoutInflater().inflate(R.layout.floating_audio_player, content, false);
        content.addView(floating);
        floating.setOnClickListener(v -> new AudioPlayerUIBottomSheet().show(getSupportFragmentManager(), "AudioPlayerUIBottomSheet"));
        FloatingAudioPlayerViewModel player = getViewModel(FloatingAudioPlayerViewModel.class);
        player.follow(audioPlayerHelper);
        player.getCurrentItem().observe(this, item -> {
            floating.setVisibility(item == null ? View.GONE : View.VISIBLE);
            floating.setText(item == null ? null : item.getTitle());
            if (screen != null) {
                // While the bar shows, the screen ends above it, so its lists scroll fully into view.
                floating.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) screen.getLayoutParams();
                params.bottomMargin = screenMargin + (item == null ? 0 : floating.getMeasuredHeight());
                screen.setLayoutParams(params);
            }
        });
    }

    /** The floating audio player is shown on every screen that does not say otherwise. */
    public boolean getShowFloatingAudioView() {
        return true;
    }

    public AppResources getAppResources() {
        return appResources;
    }

    public <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        return withDialogHelper(new ViewModelProvider(this, viewModelFactory).get(modelClass));
    }

    /** One instance per key, for screens that hold several view models of the same class. */
    public <T extends ViewModel> T getUniqueViewModel(Class<T> modelClass, String key) {
        return withDialogHelper(new ViewModelProvider(this, viewModelFactory).get(key, modelClass));
    }

    private <T extends ViewModel> T withDialogHelper(T viewModel) {
        if (viewModel instanceof BaseViewModel) {
            ((BaseViewModel<?>) viewModel).setDialogHelper(this);
        }
        return viewModel;
    }

    @Override
    public void showErrorDialog(String message) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
