/*
 * Bottom-sheet fragment that shows the player. It gets its dependencies on attach and takes an
 * AudioPlayerUIViewModel from the core component's factory. It wires the buttons and seek bar to
 * that model. It observes three LiveData values: the player state drives the spinner and the play
 * or pause icon; the current item sets the title and starts a background lookup of the podcast
 * name; and the progress pair, position then length in milliseconds, drives the seek bar and time
 * labels. userSeeking keeps progress updates from moving the bar while the user drags it.
 */
package com.velrotor.reader.base.audio.player;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.velrotor.reader.R;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.di.CoreComponent;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.model.room.AudioItem;
import com.velrotor.reader.base.model.room.Podcast;
import com.velrotor.reader.base.preferences.AudioPreferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

/** The player sheet: title and feed of what plays, play/pause, a seek bar and skip to next. */
public class AudioPlayerUIBottomSheet extends BottomSheetDialogFragment {
    @Inject
    AudioPlayerHelper audioPlayerHelper;
    @Inject
    PodcastDaoHelper podcastDaoHelper;
    @Inject
    AppResources resources;
    @Inject
    AudioPreferences audioPreferences;

    /**
     * A single thread runs the podcast lookups one after another, so the name of the latest item
     * is posted last.
     */
    private final ExecutorService podcastLookup = Executors.newSingleThreadExecutor();
    /**
     * True from touch start to touch stop; it is only read and written on the main thread.
     */
    private boolean userSeeking;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Injected on attach, so the fields are set before any view is created.
        CoreComponentWrapper.Companion.getCoreComponent(requireActivity().getApplication()).inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.audio_player_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CoreComponent component = CoreComponentWrapper.Companion.getCoreComponent(requireActivity().getApplication());
        // Scoped to this fragment, so a recreated view gets the same model while the fragment
        // lives.
        AudioPlayerUIViewModel viewModel = new ViewModelProvider(this, component.viewModelFactory()).get(AudioPlayerUIViewModel.class);
        TextView title = view.findViewById(R.id.audio_player_title);
        TextView podcastName = view.findViewById(R.id.audio_player_podcast);
        ImageView playPause = view.findViewById(R.id.audio_player_play_pause);
        ProgressBar buffer = view.findViewById(R.id.audio_player_buffer);
        SeekBar seekBar = view.findViewById(R.id.audio_player_seek_bar);
        TextView position = view.findViewById(R.id.audio_player_position);
        TextView duration = view.findViewById(R.id.audio_player_duration);

        playPause.setOnClickListener(v -> viewModel.onPlayPauseClicked());
        view.findViewById(R.id.audio_player_next).setOnClickListener(v -> viewModel.onSkipClicked());
        view.findViewById(R.id.audio_player_queue).setOnClickListener(v -> viewModel.onOpenQueueClicked());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is in milliseconds: 125000 / 1000 = 125 seconds, shown as "02:05".
                    // Only drags update the label here.
                    position.setText(DateUtils.formatElapsedTime(progress / DateUtils.SECOND_IN_MILLIS));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                userSeeking = false;
                // The seek is sent once, on release, with the final position.
                viewModel.onSeek(bar.getProgress());
            }
        });

        viewModel.getPlayerState().observe(getViewLifecycleOwner(), state -> {
            // While buffering, the play button turns INVISIBLE rather than GONE, so it keeps its
            // space and the layout does not shift.
            boolean buffering = state instanceof AudioPlayerHelper.AudioPlayerState.Buffering;
            buffer.setVisibility(buffering ? View.VISIBLE : View.GONE);
            playPause.setVisibility(buffering ? View.INVISIBLE : View.VISIBLE);
            boolean playing = state instanceof AudioPlayerHelper.AudioPlayerState.Playing;
            // Every state other than Playing shows the play icon, Buffering included.
            playPause.setImageResource(playing ? R.drawable.ic_pause_audio_black : R.drawable.ic_play_audio_black);
            playPause.setContentDescription(resources.getString(playing ? R.string.audio_pause : R.string.audio_play));
        });
        viewModel.getCurrentItem().observe(getViewLifecycleOwner(), item -> {
            title.setText(item == null ? null : item.getTitle());
            // Cleared first, so the previous item's podcast name does not stay while the lookup
            // runs or when none is found.
            podcastName.setText(null);
            if (item != null) {
                showPodcastName(podcastName, item);
            }
        });
        viewModel.getProgress().observe(getViewLifecycleOwner(), progress -> {
            // A negative length is clamped to 0, which gives an empty bar and "00:00".
            long length = Math.max(0L, progress.getSecond());
            // The maximum is in milliseconds, the same unit as the position set below.
            seekBar.setMax((int) length);
            duration.setText(DateUtils.formatElapsedTime(length / DateUtils.SECOND_IN_MILLIS));
            // While the user drags, the bar and position label are left to the drag.
            if (!userSeeking) {
                seekBar.setProgress(progress.getFirst().intValue());
                position.setText(DateUtils.formatElapsedTime(progress.getFirst() / DateUtils.SECOND_IN_MILLIS));
            }
        });
    }

    private void showPodcastName(TextView podcastName, AudioItem item) {
        podcastLookup.execute(() -> {
            // Runs on the lookup thread. A null result leaves the podcast name empty.
            Podcast podcast = podcastDaoHelper.getPodcastOfEpisode(item.getMediaId());
            if (podcast != null) {
                // The text is set on the view's thread, not on the lookup thread.
                podcastName.post(() -> podcastName.setText(podcast.getTitle()));
            }
        });
    }

    @Override
    public void onDestroy() {
        // shutdown still lets queued lookups run, but accepts no new ones.
        podcastLookup.shutdown();
        super.onDestroy();
    }
}
