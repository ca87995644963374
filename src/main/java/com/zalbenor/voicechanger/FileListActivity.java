/*
 * Lists the recordings in a VoiceChanger folder on external storage as a grid. Tapping a row plays
 * that file, and the user can select rows to share or delete. FileAdapter builds one FileEntry per
 * listed file and keeps a set of selected entries and a single highlighted one. It calls back into
 * the activity so updateButtons can enable or gray out the send and delete buttons. A row tap
 * stops the current playback, opens the file in the shared MediaAudioPlayer and highlights the
 * row, while the lifecycle methods pause, resume and release that player and the banner ad.
 */
package com.zalbenor.voicechanger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalbenor.voicechanger.audio.DevicePlayer;
import com.zalbenor.voicechanger.audio.PlaybackController;
import com.zalbenor.voicechanger.audio.Source;
import com.zalbenor.voicechanger.engine.MediaAudioPlayer;
import com.zalbenor.voicechanger.widget.DrawableButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class FileListActivity extends AppCompatActivity {
   
    /**
     * Grid that shows the adapter's rows; its height is set by FileAdapter.loadDirectory rather
     * than by the layout alone.
     */
    GridView gridView = null;
    
    /**
     * Created in onCreate before updateButtons or any click handler runs, since all of them read
     * it.
     */
    FileAdapter adapter = null;

    // Audio player to play each of the recording
    protected MediaAudioPlayer audioPlayer = new MediaAudioPlayer();

    /**
     * Shared by every row to print a file's last-modified time as year-month-day followed by
     * 24-hour time.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Output device the audio player writes to; onCreate wires it into audioPlayer.
     */
    private PlaybackController outputPlayer = new DevicePlayer();

    protected Button sendButton = null;
    protected Button selectAllButton = null;
    protected Button deleteButton = null;

    // Show the multi-choice or highlight the item
    public static class FileAdapter extends BaseAdapter {

        /**
         * One row of the list; selected mirrors membership in the adapter's selected set, and
         * highlighted marks the row whose file was last tapped.
         */
        public static class FileEntry {
            File file = null;
            boolean selected = false;
            boolean highlighted = false;
        }
        
        private String currentDir = null;
        
        /**
         * Rebuilt from scratch by every loadDirectory call, so entry objects from an earlier load
         * are never reused.
         */
        private FileEntry[] entries = new FileEntry[0];

        /**
         * The one entry drawn in the highlight color, or null; setHighlighted keeps at most one
         * entry flagged.
         */
        private FileEntry highlighted = null;

        private GridView grid = null;

        // In selection mode, the adapter will show the checkbox to allow
        // users for a multi-choice
        private boolean selectionMode = false;

        // Let the client know which one is selected
        Set<FileEntry> selected = new HashSet<>();

        // Keep the the activity to update the buttons
        // status   
        private FileListActivity activity = null;

        private Context context;

        /**
         * context must be a FileListActivity, because it is cast to one for button updates.
         * gridView must already have layout params, since the constructor loads the directory and
         * resizes the grid at once.
         */
        public FileAdapter(Context context, String dir, GridView gridView) {
            this.context = context;
            currentDir = dir;
            grid = gridView;
            
            activity = (FileListActivity)context;
            
            loadDirectory(dir);
        }

        /**
         * Deletes the file of every checked entry and drops that entry from the selection set. It
         * then relists the folder so deleted files disappear, and refreshes the buttons and the
         * grid.
         */
        public void removeSelected() {
            
            for (FileEntry e : entries) {
                
                if (e.selected) {
                    
                    e.file.delete();
                    selected.remove(e);
                }
            }
            
            loadDirectory(currentDir); 
            
            activity.updateButtons();
            notifyDataSetChanged();
        }

        /**
         * Moves the highlight from the old entry to the new one; null clears it, and passing the
         * current entry does nothing, so the grid is redrawn only on a real change.
         */
        public void setHighlighted(FileEntry entry) {
            if (highlighted != entry) {
                
                if (highlighted != null) {
                    highlighted.highlighted = false;
                }
                highlighted = entry;
                if (highlighted != null) {
                    highlighted.highlighted = true;
                }
                
                notifyDataSetChanged();
            }
        }
        
        /**
         * Lists the folder through the filter, sorts the files with fileComparator and wraps each
         * one in a fresh unselected, unhighlighted FileEntry, then sizes the grid to fit all rows.
         */
        public void loadDirectory(String directory) {
            
            currentDir = directory;

            // Try to load the files
            File dataDir = new File(directory);
            File[] files = dataDir.listFiles(new Mp3FileFilter(this));
            // No folder yet (nothing recorded, or storage absent) lists nothing.
            if (files == null) files = new File[0];

            // Sort the files
            Arrays.sort(files, fileComparator);
            
            entries = new FileEntry[files.length];

            for (int i = 0; i < files.length; i++) {
                
                entries[i] = new FileEntry();
                entries[i].file = files[i];
            }

            // Each row is measured unconstrained with measure(0, 0) and the heights are summed, so
            // the grid's height grows with the number of files.
            int totalHeight = 0;

            for (int i = 0; i < getCount(); i++) {
                View listItem = getView(i, null, grid);
                listItem.measure(0, 0); //calculate height
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = grid.getLayoutParams();
            // One extra pixel is added per gap between rows; three rows of 100 px give 300 + 2 =
            // 302.
            params.height = totalHeight
                    + (getCount() - 1);
            grid.setLayoutParams(params);
        }

        /**
         * Sets every entry's flag to the given value and makes the set hold either all entries or
         * none. It then switches on selection mode so the checkboxes appear; it does not call
         * updateButtons itself.
         */
        public void selectAll(boolean selected) {

            this.selected.clear();

            if (selected) {
                
                for (FileEntry e : entries) {
                    e.selected = selected;
                    this.selected.add(e);
                }
            } else {
                
                for (FileEntry e : entries) {
                    e.selected = selected;
                }
            }
            
            selectionMode = true;
            
            notifyDataSetChanged();
        }

        public Set<FileEntry> getSelected() {
            return selected;
        }

        /**
         * Does not refresh the grid; the checkboxes show or hide only when getView runs again, for
         * example after notifyDataSetChanged.
         */
        public void setSelectionMode(boolean selectionMode) {
            this.selectionMode = selectionMode;
        }

        @Override
        public int getCount() {
            
            if (entries == null) {
                return 0;
            }
            
            return entries.length;
        }

        @Override
        public Object getItem(int position) {
            if (entries == null) {
                return null;
            }
            
            // A negative position yields null instead of an array index error.
            if (position < 0) {
                return null;
            }
            
            return entries[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            if (convertView == null) {
                
                LinearLayout item = (LinearLayout) LayoutInflater.from(
                        context).inflate(R.layout.list_item, null);
                holder = new ViewHolder();
                holder.checkBox = item.findViewById(R.id.file_checkbox);
                holder.nameView = item.findViewById(R.id.file_name);
                holder.dateView = item.findViewById(R.id.file_date);
                // holder.entry and the checkbox tag are set only when the row is first inflated.
                // After recycling they still name that first entry, which is why the rest of the
                // method reads entries[position].
                holder.entry = entries[position];

                item.setOnClickListener(null);
                item.setOnLongClickListener(null);

                holder.checkBox.setOnCheckedChangeListener(null);

                item.setTag(holder);

                holder.checkBox.setTag(holder.entry);
                
                convertView = item;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(entries[position].file.getName());

            // Only plain files, not folders, get a modification time in the date column.
            if (!entries[position].file.isDirectory()) {
                final Date lastModified = new Date(entries[position].file.lastModified());                
                holder.dateView.setText(dateFormat.format(lastModified));
            }

            holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);

            // The old listener is removed before setChecked. Otherwise restoring this row's stored
            // state would fire the listener left from the entry the recycled view showed before,
            // changing that entry's selection.
            holder.checkBox.setOnCheckedChangeListener(null);

            if (entries[position].highlighted) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.item_highlight));
                holder.dateView.setTextColor(context.getResources().getColor(R.color.item_highlight));
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.item_normal));
                holder.dateView.setTextColor(context.getResources().getColor(R.color.item_normal));
            }

            holder.checkBox.setChecked(entries[position].selected);
            // A fresh listener bound to this position's entry updates its flag, the shared
            // selected set and the buttons when the user toggles the box.
            holder.checkBox.setOnCheckedChangeListener(new EntryCheckListener(activity, selected, entries[position]));

            // Each redraw also rebinds the row tap to this entry, so a tap plays the file the row
            // now shows.
            convertView.setOnClickListener(new EntryClickListener(activity, entries[position]));

            return convertView;
        }

        static class ViewHolder {

            FileEntry entry;

            CheckBox checkBox;
            TextView nameView;
            TextView dateView;
        }
    }

    private static Comparator<File> fileComparator = new FileModifiedComparator();
    
    /**
     * Scales by densityDpi over the 160 dpi baseline: 20 dp on a 320 dpi screen gives 20 * 320 /
     * 160 = 40 px, truncated toward zero.
     */
    protected int dpToPx(double dp) {

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        int px = (int) (dp * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);

        return px;
    }

    AdView adView;
    
    /**
     * Loads a banner into R.id.adView with a default request, and AdLoadListener receives its load
     * callbacks. onPause, onResume and onDestroy forward to this view when it exists.
     */
    private void initAds() {

        adView = findViewById(R.id.adView);

        // Create an ad request.
        final AdRequest adRequest = new AdRequest.Builder().build();

        final AdListener listener = new AdLoadListener(this);
        
        adView.setAdListener(listener);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Opens the path in the shared player and starts it only when open succeeds; an interrupted
     * start is ignored. Callers stop the previous playback first, as EntryClickListener does.
     */
    protected void playFile(String path) {

        final Source.Info info = new Source.Info();

        info.setPath(path);

        if (audioPlayer.open(info)) {
            try {
                audioPlayer.play(0L); 
            } catch (InterruptedException e) {
            }
        }
    }

    public void shareFile(File file) {
        Intent share = new Intent();

        Uri uri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            uri = FileProvider.getUriForFile(this, "com.zalbenor.voicechanger.provider", file);
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }

        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType("audio/*");

        startActivity(Intent.createChooser(share, getString(R.string.share_audio_title)));
    }

    /**
     * Works like shareFile but for many files at once, packing one URI per selected entry into a
     * list for ACTION_SEND_MULTIPLE; an empty set sends an empty list.
     */
    public void shareFiles(Set<FileAdapter.FileEntry> entries) {

        ArrayList<Uri> uriList = new ArrayList();

        Intent share = new Intent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            
            for (FileAdapter.FileEntry fe : entries) {

                uriList.add(FileProvider.getUriForFile(this, "com.zalbenor.voicechanger.provider", fe.file));
            }
        } else {

            for (FileAdapter.FileEntry fe : entries) {
                uriList.add(Uri.fromFile(fe.file));
            }
        }

        share.setAction(Intent.ACTION_SEND_MULTIPLE);
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        share.setType("audio/*");

        startActivity(Intent.createChooser(share, getString(R.string.share_audio_title)));
    }

    /**
     * Raises or lowers the music stream by one step, showing the system volume panel and playing
     * the feedback sound.
     */
    protected void adjustVolume(boolean up) {
        final AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * The send and delete icons each come in a colored form for when something is selected and a
     * gray form for when nothing is; updateButtons swaps between them.
     */
    private Drawable sendIconSelected = null;
    private Drawable deleteIconSelected = null;
    
    private Drawable sendIconEmpty = null;
    private Drawable deleteIconEmpty = null;

    /**
     * stop is followed by release, so the player has to be opened again before the next play,
     * which playFile does.
     */
    public void stopPlayback() {

        try {
            
            audioPlayer.stop();
            audioPlayer.release();
            
        } catch (InterruptedException e) {
        }
    }

    /**
     * With an empty selection both buttons turn gray and disabled; otherwise both get their
     * colored icon and are enabled. It needs the adapter and both buttons set, so onCreate calls
     * it only after assigning them.
     */
    public void updateButtons() {

        if (adapter.getSelected().size() == 0) {
            
            sendButton.setCompoundDrawables(null, sendIconEmpty, null, null);
            deleteButton.setCompoundDrawables(null, deleteIconEmpty, null, null);
            
            sendButton.setEnabled(false);
            deleteButton.setEnabled(false);
        } else {
            sendButton.setCompoundDrawables(null, sendIconSelected, null, null);
            deleteButton.setCompoundDrawables(null, deleteIconSelected, null, null);
            
            sendButton.setEnabled(true);
            deleteButton.setEnabled(true);            
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        /* Disable landscape mode */
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_file_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Recordings are read from a VoiceChanger folder at the root of external storage; if the
        // folder does not exist yet, the list is empty.
        final String defaultDir =
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceChanger";

        File dataDir = new File(defaultDir);
        gridView = findViewById(R.id.grid_view);

        // Built after gridView is found, since the constructor already measures rows and sets the
        // grid's height.
        adapter = new FileAdapter(this, dataDir.getAbsolutePath(), gridView);

        gridView.setAdapter(adapter);
        gridView.setOnItemSelectedListener(new FileItemSelectedListener(this));
        gridView.setOnItemLongClickListener(new FileItemLongClickListener(this));

        DrawableButton closeButton = super.findViewById(R.id.back_button);
        closeButton.setDrawables(getResources().getDrawable(R.drawable.ic_chevron_left_36dp), null);

        sendButton = findViewById(R.id.send_button);
        selectAllButton = findViewById(R.id.play_button);
        deleteButton = findViewById(R.id.delete_button);

        sendIconSelected = getResources().getDrawable(R.drawable.send);
        // Each icon gets a 20 dp square shifted down by half its size; at 320 dpi that is left 0,
        // top 20, right 40, bottom 60.
        sendIconSelected.setBounds(0, dpToPx(20.0) / 2, dpToPx(20.0), dpToPx(20.0) * 3 / 2);
        sendIconEmpty = getResources().getDrawable(R.drawable.send_gray);
        sendIconEmpty.setBounds(0, dpToPx(20.0) / 2, dpToPx(20.0), dpToPx(20.0) * 3 / 2);

        // Starts with colored icons; the updateButtons call below replaces them with gray ones
        // while nothing is selected.
        sendButton.setCompoundDrawables(null, sendIconSelected, null, null);

        Drawable icon = getResources().getDrawable(R.drawable.play_circle);
        icon.setBounds(0, dpToPx(20.0) / 2, dpToPx(20.0), dpToPx(20.0) * 3 / 2);
        selectAllButton.setCompoundDrawables(null, icon, null, null);

        deleteIconSelected = getResources().getDrawable(R.drawable.red_delete);
        deleteIconSelected.setBounds(0, dpToPx(20.0) / 2, dpToPx(20.0), dpToPx(20.0) * 3 / 2);
        deleteIconEmpty = getResources().getDrawable(R.drawable.red_delete_gray);
        deleteIconEmpty.setBounds(0, dpToPx(20.0) / 2, dpToPx(20.0), dpToPx(20.0) * 3 / 2);
        deleteButton.setCompoundDrawables(null, deleteIconSelected, null, null);

        closeButton.setOnClickListener(new CloseClickListener(this));
        sendButton.setOnClickListener(new ShareClickListener(this));
        selectAllButton.setOnClickListener(new SelectAllClickListener(this));
        deleteButton.setOnClickListener(new DeleteSelectedClickListener(this));

        // The player sends its output to the device player and reports playback events to
        // FilePlaybackListener.
        audioPlayer.setOutputPlayer(outputPlayer);
        audioPlayer.setDelegate(new FilePlaybackListener(this));
        
        // A newly built adapter has an empty selection, so this leaves send and delete gray and
        // disabled.
        updateButtons();

        initAds();
    }

    @Override
    protected void onDestroy() {

        // The player is stopped and released, and the ad view destroyed, before the activity goes
        // away.
        stopPlayback();
        
        if (adView != null) {
            adView.destroy();
        }
                
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        // Volume keys drive the music stream directly and return true, so the same press is not
        // handled again by the default path; other keys fall through to it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                adjustVolume(true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                adjustVolume(false);
                return true;
            default:
                return super.onKeyDown(keyCode, evt);
        }
    }

    @Override
    public void onPause() {
        // The banner pauses while the activity is hidden and resumes with it in onResume.
        if (adView != null) {
            adView.pause();
        }
        
        // The player is paused only when isRunning() returns true.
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
        
        // The player is resumed only when both isRunning() and isPaused() return true.
        if (audioPlayer.isRunning() && audioPlayer.isPaused()) {
            
            try {
                audioPlayer.resume();                
            } catch (InterruptedException e) {
            }
        }
        
        super.onResume();
    }

    /**
     * Keeps one entry's selected flag and its membership in the adapter's set in step with its
     * checkbox, then refreshes the buttons so they follow the new count.
     */
    public static class EntryCheckListener implements CheckBox.OnCheckedChangeListener {

        private FileAdapter.FileEntry entry = null;

        private Set<FileAdapter.FileEntry> selectedSet = null;

        private FileListActivity activity = null;

        public EntryCheckListener(FileListActivity activity, Set<FileAdapter.FileEntry> selectedSet, FileAdapter.FileEntry entry) {

            this.activity = activity;
            this.selectedSet = selectedSet;
            this.entry = entry;
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {

            entry.selected = checked;

            if (checked) {
                selectedSet.add(entry);
            } else {
                selectedSet.remove(entry);
            }

            activity.updateButtons();
        }
    }

    /**
     * A row tap replaces whatever is playing with this entry's file and moves the highlight to it.
     * stopPlayback runs first because the same player object is released before being opened
     * again.
     */
    public static class EntryClickListener implements View.OnClickListener {

        private FileAdapter.FileEntry entry = null;

        private FileListActivity activity = null;

        public EntryClickListener(FileListActivity activity, FileAdapter.FileEntry entry) {

            this.activity = activity;
            this.entry = entry;
        }

        @Override
        public void onClick(View v) {

            activity.stopPlayback();
            activity.playFile(entry.file.getAbsolutePath());
            activity.adapter.setHighlighted(entry);
        }
    }
}
