/*
 * Presents a grid of voice effects and lets the user preview each one through the device or export
 * it to an MP3 file. A single MediaAudioPlayer is shared by every click. Each preview or export
 * first calls stopPlayback and then resetStoppedButton, then sets the sink, the output controller
 * and a listener delegate before startEffectPlayback opens the temp_audio.mp3 source with the
 * chosen effect. EffectGridAdapter binds the rows, and its locked flag disables their buttons
 * while an export runs. Playback listeners post runnables to the grid so finish handling runs on
 * the UI thread, and the lifecycle methods pause, resume and stop the shared player.
 */
package com.zalbenor.voicechanger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalbenor.voicechanger.audio.DevicePlayer;
import com.zalbenor.voicechanger.audio.LoopPlayer;
import com.zalbenor.voicechanger.audio.PlaybackController;
import com.zalbenor.voicechanger.audio.Source;
import com.zalbenor.voicechanger.engine.AudioEffect;
import com.zalbenor.voicechanger.engine.CrossMixEffect;
import com.zalbenor.voicechanger.engine.EchoEffect;
import com.zalbenor.voicechanger.engine.MediaAudioPlayer;
import com.zalbenor.voicechanger.engine.Mp3RecordWriter;
import com.zalbenor.voicechanger.engine.PassthroughEffect;
import com.zalbenor.voicechanger.engine.PitchRange;
import com.zalbenor.voicechanger.engine.PlaybackListener;
import com.zalbenor.voicechanger.engine.ResourceEffect;
import com.zalbenor.voicechanger.widget.DrawableButton;
import com.zalbenor.voicechanger.widget.DrawableStatusButton;
import com.zalbenor.voicechanger.widget.RoundProgressBar;

import java.io.File;

public class AudioEffectActivity extends AppCompatActivity {
    /**
     * Besides holding the adapter, this is the view that both playback listeners post their finish
     * runnables to.
     */
    GridView effectGrid;
    /**
     * Created in onCreate; stopPlayback reads its locked flag, and the click listeners use it to
     * track the selected item.
     */
    EffectGridAdapter effectAdapter = null;
    RoundProgressBar progressBar = null;
    /**
     * The output, effect and sink are swapped per click. previewPlayer is used for preview
     * and exportPlayer for export.
     */
    protected MediaAudioPlayer audioPlayer = new MediaAudioPlayer();
    private PlaybackController previewPlayer = new DevicePlayer();
    private PlaybackController exportPlayer = new LoopPlayer();
    /**
     * Export sink: each export click gives it a new timestamped file name built from the effect's
     * display label, and onCreate attaches its finish listener.
     */
    protected Mp3RecordWriter effectOutput = new Mp3RecordWriter();
    protected RenameDialog renameDialog = null;
    protected MessageDialog messageDialog = null;

    AdView adView;


    /**
     * Compared by identity with the player's effect in EffectToggleClickListener. While it is
     * the effect, a toggle click always restarts the preview.
     */
    PitchRange neutralEffect = new PitchRange(0.0f, 1.0f);

    /**
     * Nineteen entries: a passthrough, six PitchRange pairs (four vary the first argument, two the
     * second), two CrossMixEffect and two EchoEffect settings, and eight ResourceEffect entries
     * backed by raw resources. Each entry is shared by reference with the adapter, so its active
     * flag is seen by both the listeners and getView.
     */
    private EffectItem[] effectItems = {
            new EffectItem(R.drawable.ic_envelope, R.string.effect_hall, new PassthroughEffect()),
            new EffectItem(R.drawable.ic_alien, R.string.thin_femman, new PitchRange(9.0f, 1.0f)),
            new EffectItem(R.drawable.ic_baby, R.string.baby, new PitchRange(4.0f, 1.0f)),
            new EffectItem(R.drawable.ic_hulk, R.string.thick_femman, new PitchRange(-4.0f, 1.0f)),
            new EffectItem(R.drawable.ic_batman, R.string.uncle, new PitchRange(-6.0f, 1.0f)),
            new EffectItem(R.drawable.ic_ring, R.string.fast, new PitchRange(0.0f, 1.8f)),
            new EffectItem(R.drawable.ic_hourglass, R.string.slow, new PitchRange(0.0f, 0.8f)),
            new EffectItem(R.drawable.ic_fm, R.string.mobile_radio, new CrossMixEffect(8_000)),
            new EffectItem(R.drawable.ic_van, R.string.mountain, new CrossMixEffect(16_000)),
            new EffectItem(R.drawable.ic_box, R.string.box, new EchoEffect(2_000)),
            new EffectItem(R.drawable.ic_fish, R.string.valley, new EchoEffect(4_000)),


            new EffectItem(R.drawable.ic_cowboy, R.string.cowboy, new ResourceEffect(R.raw.cowboy, this)),
            new EffectItem(R.drawable.ic_music_note, R.string.financing, new ResourceEffect(R.raw.financing, this)),
            new EffectItem(R.drawable.ic_canyon, R.string.canyon, new ResourceEffect(R.raw.canyon, this)),
            new EffectItem(R.drawable.ic_underground, R.string.underground, new ResourceEffect(R.raw.underground, this)),
            new EffectItem(R.drawable.ic_warehouse, R.string.warehouse, new ResourceEffect(R.raw.warehouse, this)),
            new EffectItem(R.drawable.ic_phone_booth, R.string.phone_booth, new ResourceEffect(R.raw.phone_booth, this)),
            new EffectItem(R.drawable.ic_conference, R.string.conference, new ResourceEffect(R.raw.conference, this)),
            new EffectItem(R.drawable.ic_ambience, R.string.ambience, new ResourceEffect(R.raw.ambience, this)),

    };

    /**
     * Set from the opened source's stream on each successful startEffectPlayback and used as the
     * divisor for export progress; while it is zero, EffectPlaybackListener skips the division.
     */
    private long durationMs = 0;

    /**
     * Called last in onCreate; the adView it stores is then paused, resumed and destroyed by the
     * lifecycle methods, each of which checks it for null.
     */
    private void loadBannerAd() {
        adView = findViewById(R.id.ad_view);
        final AdRequest adRequest = new AdRequest.Builder().build();

        final AdEventListener adListener = new AdEventListener(this);
        adView.setAdListener(adListener);
        adView.loadAd(adRequest);
    }

    /**
     * Data for one grid cell: icon and label resource ids, the effect to apply, and active, which
     * getView shows as status 2 (stop_drawable) while the item previews.
     */
    public static class EffectItem {
        int iconRes;
        int nameRes;
        AudioEffect effect;
        /**
         * Set by a toggle click that starts or resumes a preview, and cleared on pause or by
         * resetStoppedButton; export clicks leave it unchanged.
         */
        boolean active = false;

        EffectItem(int iconId, int titleId, AudioEffect aeffect) {
            iconRes = iconId;
            nameRes = titleId;
            effect = aeffect;
        }
    }

    /**
     * Binds each EffectItem to a row with a status button and an export button. It keeps the item
     * last started, which the toggle listener compares by identity. It also keeps a locked flag
     * that getView turns into disabled buttons, so notifyDataSetChanged must follow any change to
     * the flag for the rows to show it.
     */
    public static class EffectGridAdapter extends BaseAdapter {
        static class ViewHolder {
            ImageView imageView;
            TextView titleView;
            DrawableStatusButton statusButton;
            DrawableButton actionButton;
        }

        private Context context;
        private GridView gridView = null;
        private AudioEffectActivity activity = null;
        private EffectItem[] items = null;
        /**
         * Stays set after playback ends; a toggle click compares it with its own item to choose
         * between restarting and pausing or resuming.
         */
        private EffectItem selectedItem = null;
        private boolean locked = false;

        /**
         * The context must be an AudioEffectActivity, because it is cast and handed to every click
         * listener. The grid height is set straight away, which inflates and measures every row.
         */
        public EffectGridAdapter(Context context, EffectItem[] aItems, GridView view) {
            this.context = context;
            gridView = view;
            items = aItems;
            activity = (AudioEffectActivity) context;
            updateGridHeight();
        }

        public EffectItem getSelectedItem() {
            return selectedItem;
        }

        public void setSelectedItem(EffectItem select) {
            if (selectedItem != select) {
                selectedItem = select;
            }
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        // Sizes the grid to the summed row heights so every item is shown without scrolling.
        public void updateGridHeight() {
            int height = 0;
            for (int i = 0; i < getCount(); i++) {
                View rowView = getView(i, null, gridView);
                // measure(0, 0) passes MeasureSpec value 0, an UNSPECIFIED spec, so each row
                // reports its natural height.
                rowView.measure(0, 0);
                height += rowView.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // Adds one pixel for each gap between rows: with 19 items, 18 pixels on top of the
            // summed heights.
            params.height = height + getCount() - 1;
            gridView.setLayoutParams(params);
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            }
            // A negative position yields null; any other position indexes items directly.
            if (position < 0) {
                return null;
            }
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new view is inflated and its drawables wired once, with the looked-up views cached
            // in a ViewHolder tag; recycled views skip this and reuse the tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.layout_grid_item, null);

                holder = new ViewHolder();
                holder.imageView = convertView.findViewById(R.id.grid_item_image);
                holder.titleView = convertView.findViewById(R.id.grid_item_text);
                holder.statusButton = convertView.findViewById(R.id.play_button);
                holder.actionButton = convertView.findViewById(R.id.layout_share);

                // Status index 0 shows circle_play, 1 shows pause_drawable and 2 shows
                // stop_drawable; the row code only ever sets 1 or 2.
                holder.statusButton.setStatusDrawable(0, context.getResources().getDrawable(R.drawable.circle_play));
                holder.statusButton.setStatusDrawable(1, context.getResources().getDrawable(R.drawable.pause_drawable));
                holder.statusButton.setStatusDrawable(2, context.getResources().getDrawable(R.drawable.stop_drawable));

                holder.actionButton.setDrawables(context.getResources().getDrawable(R.drawable.export_strip),
                        context.getResources().getDrawable(R.drawable.clapper_strip));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.imageView.setImageDrawable(context.getResources().getDrawable(items[position].iconRes));
            holder.titleView.setText(context.getString(items[position].nameRes));
            // An active item shows status 2 and any other shows status 1, so a recycled view takes
            // its state from its new item, not from the row it showed before.
            if (items[position].active) {
                holder.statusButton.setStatus(2);
            } else {
                holder.statusButton.setStatus(1);
            }

            // While an export runs, both buttons in each row bound after the lock are disabled.
            if (locked) {
                holder.statusButton.setDisabled(true);
                holder.actionButton.setEnabled(false);
            } else {
                holder.statusButton.setDisabled(false);
                holder.actionButton.setEnabled(true);
            }

            // New listeners are made on every bind, because a recycled view may now show a
            // different item.
            holder.statusButton.setOnClickListener(new EffectToggleClickListener(activity,
                    holder.statusButton, items[position]));
            holder.actionButton.setOnClickListener(new EffectExportClickListener(activity,
                    holder.actionButton, items[position]));

            return convertView;
        }
    }

    /**
     * Handles a row's status button: it starts a preview of its item, or pauses and resumes one
     * already running for that item.
     */
    public static class EffectToggleClickListener implements View.OnClickListener {
        private EffectItem item = null;
        private AudioEffectActivity activity = null;
        private DrawableStatusButton button = null;

        public EffectToggleClickListener(AudioEffectActivity activity, DrawableStatusButton button,
                                         EffectItem item) {
            this.activity = activity;
            this.item = item;
            this.button = button;
        }

        @Override
        public void onClick(View v) {
            // A different item (or the neutral effect, or an export) is current: restart preview
            // with this item.
            if (activity.effectAdapter.getSelectedItem() != item
                    || activity.audioPlayer.getEffect() == activity.neutralEffect
                    || activity.audioPlayer.getDelegate() instanceof EffectPlaybackListener) {
                // Stop comes before reset because resetStoppedButton reads the delegate of the
                // playback being stopped; the delegate is replaced only afterwards.
                activity.stopPlayback();
                activity.resetStoppedButton();
                button.setStatus(2);
                item.active = true;
                // A preview writes no file: the sink is cleared and the device controller chosen
                // before the effect starts.
                activity.audioPlayer.setSink(null);
                activity.audioPlayer.setOutputPlayer(activity.previewPlayer);
                activity.audioPlayer.setDelegate(new StatusPlaybackListener(activity, button, item));
                activity.startEffectPlayback(item.effect);
                // Recording the item after the start makes the next click on it take the
                // pause/resume branch.
                activity.effectAdapter.setSelectedItem(item);
            } else {
                // When isRunning() is true the click toggles pause and resume. If pause or resume
                // is interrupted, the button and active flag stay as they were.
                if (activity.audioPlayer.isRunning()) {
                    try {
                        if (activity.audioPlayer.isPaused()) {
                            activity.audioPlayer.resume();
                            item.active = true;
                            button.setStatus(2);
                        } else {
                            activity.audioPlayer.pause();
                            item.active = false;
                            button.setStatus(1);
                        }
                    } catch (InterruptedException e) {
                    }
                } else {
                    // Playback has ended for this same item, so it restarts with the delegate and
                    // controller already in place, sink cleared.
                    activity.audioPlayer.setSink(null);
                    activity.startEffectPlayback(item.effect);
                    button.setStatus(2);
                }
            }
        }
    }

    /**
     * Export button: plays the item's effect into effectOutput through the exportPlayer controller
     * while the grid is locked and the progress bar is shown.
     */
    public static class EffectExportClickListener implements View.OnClickListener {
        private EffectItem item = null;
        private AudioEffectActivity activity = null;
        private DrawableButton button = null;

        public EffectExportClickListener(AudioEffectActivity activity, DrawableButton button, EffectItem item) {
            this.activity = activity;
            this.item = item;
            this.button = button;
        }

        @Override
        public void onClick(View v) {
            activity.stopPlayback();
            activity.resetStoppedButton();
            // The file name comes from timestampedName applied to the effect's display label.
            activity.effectOutput.setFilePath(Mp3RecordWriter.timestampedName(activity.getString(item.nameRes)));
            // The sink is in place before startEffectPlayback opens and plays the source.
            activity.audioPlayer.setSink(activity.effectOutput);
            activity.progressBar.setVisibility(View.VISIBLE);
            // The lock is set before the notifyDataSetChanged at the end, so the rebind disables
            // every row's buttons.
            activity.effectAdapter.setLocked(true);
            activity.audioPlayer.setOutputPlayer(activity.exportPlayer);
            // This delegate type also makes a later toggle click restart the preview, since that
            // click checks for an EffectPlaybackListener.
            activity.audioPlayer.setDelegate(new EffectPlaybackListener(activity, button, item));
            activity.startEffectPlayback(item.effect);
            activity.effectAdapter.setSelectedItem(item);
            activity.effectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Delegate for an export: it moves the round progress bar and passes completion to
     * ExportFinishedRunnable on the UI thread.
     */
    public static class EffectPlaybackListener implements PlaybackListener {
        AudioEffectActivity activity = null;
        private EffectItem item = null;
        private DrawableButton button = null;

        public EffectPlaybackListener(AudioEffectActivity activity, DrawableButton button, EffectItem item) {
            this.activity = activity;
            this.item = item;
            this.button = button;
        }

        @Override
        public void onPosition(long position) {
            if (activity.durationMs > 0) {
                // Progress is position as a percentage of durationMs: a position of 3,000,000 with
                // durationMs 12,000,000 gives 25, against the maximum of 100 set in
                // startEffectPlayback.
                activity.progressBar.setProgress(((int) (100.0 * position / activity.durationMs)));
            }
        }

        @Override
        public void onFinished() {
            // View.post queues the runnable on the UI thread, where views may be changed.
            activity.effectGrid.post(new ExportFinishedRunnable(this));
        }
    }

    /**
     * Preview delegate: it ignores positions and posts ResetItemRunnable when playback finishes;
     * resetStoppedButton reads its button and item fields directly.
     */
    public static class StatusPlaybackListener implements PlaybackListener {
        AudioEffectActivity activity = null;
        EffectItem item = null;
        DrawableStatusButton button = null;

        public StatusPlaybackListener(AudioEffectActivity activity, DrawableStatusButton button,
                                      EffectItem item) {
            this.activity = activity;
            this.item = item;
            this.button = button;
        }

        @Override
        public void onPosition(long currentMicros) {
        }

        @Override
        public void onFinished() {
            activity.effectGrid.post(new ResetItemRunnable(this));
        }
    }

    /**
     * The effect is set before open. If open fails, durationMs keeps its previous value and no
     * seek happens.
     */
    protected void startEffectPlayback(AudioEffect effect) {
        Source.Info info = new Source.Info();
        // Every playback opens the same temp_audio.mp3 path as its source; onDestroy deletes that
        // file, and Mp3FileFilter hides it from the file list.
        String outFile = Mp3RecordWriter.resolveOutputFile("temp_audio.mp3");
        info.setPath(outFile);

        audioPlayer.setEffect(effect);
        if (audioPlayer.open(info)) {
            try {
                // The duration is read from the newly opened source stream and kept for the export
                // progress calculation.
                durationMs = audioPlayer.getCurrentSource().getStream().getDurationUs();
                progressBar.setMax(100);
                // Playback starts from position 0, so a restart always plays from the beginning.
                audioPlayer.play(0);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Offers an audio file to other apps through a system chooser titled with send_to.
     */
    public void shareAudioFile(File audioFile) {
        Intent shareIntent = new Intent();
        Uri contentUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(this, "com.zalbenor.voicechanger.provider", audioFile);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            contentUri = Uri.fromFile(audioFile);
        }

        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.setType("audio/*");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.send_to)));
    }

    /**
     * Steps the music stream up or down one notch, showing the system volume UI and playing a
     * feedback sound; onKeyDown sends the hardware volume keys here.
     */
    protected void adjustVolumeStep(boolean raiseVolume) {
        AudioManager audiomanager = (AudioManager) getSystemService(AUDIO_SERVICE);
        final int direction = raiseVolume ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
        audiomanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Called after stopPlayback: the button of the playback it ended (an item's or the play
     * button) is set back to 1, and a preview item's active flag is cleared, so only one button
     * shows playing.
     */
    void resetStoppedButton() {
        // This must run before the delegate is replaced. An export's EffectPlaybackListener
        // matches neither branch, so nothing changes for it.
        PlaybackListener listener = audioPlayer.getDelegate();
        if (listener instanceof StatusPlaybackListener) {
            StatusPlaybackListener spl = (StatusPlaybackListener) listener;
            spl.button.setStatus(1);
            spl.item.active = false;
        } else if (listener instanceof PlaybackCompleteListener) {
            ((PlaybackCompleteListener) listener).holder.button.setStatus(1);
        }
    }

    /**
     * If stop is interrupted, release is skipped. The player is left set for a preview, so no
     * export's silent controller or file outlives it, nor its locked grid.
     */
    public void stopPlayback() {
        try {
            audioPlayer.stop();
            audioPlayer.release();
        } catch (InterruptedException e) {
        }
        // These resets run even when stop was interrupted.
        audioPlayer.setSink(null);
        audioPlayer.setOutputPlayer(previewPlayer);
        // Only an export click sets locked, so this branch undoes that export's UI: it re-enables
        // and rebinds the rows and hides the progress bar.
        if (effectAdapter.locked) {
            effectAdapter.setLocked(false);
            effectAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eq_setting);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.eq_toolbar);
        setSupportActionBar(toolbar);

        effectGrid = findViewById(R.id.effect_item_grid);

        // The adapter is built after the grid is found, because its constructor resizes the grid
        // through the grid's layout params.
        effectAdapter = new EffectGridAdapter(this, effectItems, effectGrid);
        effectGrid.setAdapter(effectAdapter);

        progressBar = findViewById(R.id.effect_progress_bar);
        progressBar.setVisibility(View.GONE);

        DrawableButton backButton = findViewById(R.id.record_button);
        backButton.setDrawables(this.getResources().getDrawable(R.drawable.back_button), null);
        backButton.setOnClickListener(new StopAndFinishClickListener(this));

        DrawableButton fileListButton = findViewById(R.id.file_button);
        fileListButton.setDrawables(this.getResources().getDrawable(R.drawable.list_button), null);
        fileListButton.setOnClickListener(new OpenFileListClickListener(this));

        final SeekBar pitchBar = findViewById(R.id.pitch_seek_bar);
        final SeekBar tempoBar = findViewById(R.id.tempo_seek_bar);
        final SeekBar rateBar = findViewById(R.id.rate_seek_bar);

        // All three bars run from 0 to 150; pitch starts at 75, and tempo and rate start at 50.
        pitchBar.setMax(150);
        tempoBar.setMax(150);
        rateBar.setMax(150);
        pitchBar.setProgress(50 + 25);
        tempoBar.setProgress(50);
        rateBar.setProgress(50);

        pitchBar.setOnSeekBarChangeListener(new PitchSeekListener(this));
        tempoBar.setOnSeekBarChangeListener(new TempoSeekListener(this));
        rateBar.setOnSeekBarChangeListener(new RateSeekListener(this));

        // The play button uses the same three status drawables as the grid rows.
        DrawableStatusButton fab = findViewById(R.id.play_button);
        fab.setStatusDrawable(0, getResources().getDrawable(R.drawable.circle_play));
        fab.setStatusDrawable(1, getResources().getDrawable(R.drawable.pause_drawable));
        fab.setStatusDrawable(2, getResources().getDrawable(R.drawable.stop_drawable));

        fab.setOnClickListener(new PlayToggleClickListener(this, fab));

        // The dialogs and the export sink's listener are wired once here, before any export can
        // finish.
        messageDialog = new MessageDialog(this);
        renameDialog = new RenameDialog(this);
        renameDialog.setListener(new ExportRenameListener(this));
        effectOutput.setListener(new RecordingFinishedListener(this));

        loadBannerAd();
    }

    @Override
    protected void onDestroy() {
        // Stopping first releases the player before the temp file it read from is deleted.
        stopPlayback();
        // This is the same path that startEffectPlayback resolves.
        File tempFile = new File(Mp3RecordWriter.resolveOutputFile("temp_audio.mp3"));
        if (tempFile.exists()) {
            tempFile.delete();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed by returning true, so the activity steps STREAM_MUSIC itself;
        // other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                adjustVolumeStep(true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                adjustVolumeStep(false);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // Pauses only when isRunning() reports true. onResume resumes only when isPaused() is also
        // true.
        if (audioPlayer.isRunning()) {
            try {
                audioPlayer.pause();
            } catch (InterruptedException e) {
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        // A running player that is paused is resumed, whether onPause or a toggle click paused it;
        // a stopped player stays stopped.
        if (audioPlayer.isRunning() && audioPlayer.isPaused()) {
            try {
                audioPlayer.resume();
            } catch (InterruptedException e) {
            }
        }
        super.onResume();
    }
}
