/*
 * Drives the main voice-changer screen: onCreate binds the views, fills the voice picker from
 * voiceOptions, sends the player's output to a muted DevicePlayer and attaches listener classes to
 * the buttons, picker, volume bar and checkbox. Playback state lives in player, position and
 * status. togglePlayback, startPlayback and stopPlayback read and change that state, and
 * updateButtons redraws the buttons from status. An audio file picked through an activity result
 * is copied to the temp audio file before AudioEffectActivity opens. Volume keys adjust the music
 * stream, and syncVolumeBar copies its level into the bar.
 */
package com.zalbenor.voicechanger;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zalbenor.voicechanger.audio.DevicePlayer;
import com.zalbenor.voicechanger.engine.MediaAudioPlayer;
import com.zalbenor.voicechanger.engine.MicRecorder;
import com.zalbenor.voicechanger.engine.Mp3RecordWriter;
import com.zalbenor.voicechanger.engine.PitchRange;
import com.zalbenor.voicechanger.widget.CustomNumberPicker;
import com.zalbenor.voicechanger.widget.DrawableButton;
import com.zalbenor.voicechanger.widget.DrawableStatusButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Main screen with the voice picker, the record, play and save buttons and
 * the volume control.
 */
public class MainActivity extends AppCompatActivity {

	/** Workflow state driving the record/playback buttons. */
	enum WorkStatus {
		NONE,       // idle
		RECORDING   // microphone capture is in progress
	}
	/**
	 * These are requested together in one call, but requestStoragePermission checks only the write
	 * permission, so once write access is granted none of the three is requested again.
	 */
	static private String[] permissions = {
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.RECORD_AUDIO};

	/**
	 * Requests the storage and microphone permissions unless write access to
	 * external storage is already granted.
	 */
	static public void requestStoragePermission(Activity activity) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, permissions, 1);
		}
	}

	/**
	 * Works only through updateDrawState: it replaces the paint color and sets underlining from
	 * the flag, so passing true keeps the underline and false removes it.
	 */
	static public class NoUnderlineSpan extends UnderlineSpan {
		private int color;
		private boolean underlined;
		public NoUnderlineSpan(int color, boolean underlined) {
			this.color = color;
			this.underlined = underlined;
		}
		public void updateDrawState(TextPaint tp) {
			tp.setColor(this.color);
			tp.setUnderlineText(this.underlined);
		}
	}

	/**
	 * Applies NoUnderlineSpan over the whole text, from 0 to its length. INCLUSIVE_EXCLUSIVE makes
	 * text inserted at the start join the span, but not text appended at the end. Text that is not
	 * Spannable is left as it is.
	 */
	private void setUnderlineStyle(TextView sampleText, int color, boolean underlined) {
		CharSequence chars = sampleText.getText();
		if (chars instanceof Spannable) {
			((Spannable) sampleText.getText()).setSpan(
					new NoUnderlineSpan(color, underlined), 0, chars.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Copies src to dst byte for byte and reports whether it succeeded. It returns false when src
	 * is missing, is not a regular file or cannot be read, or when any exception occurs while
	 * copying. Missing parent directories of dst are created, and an existing dst is deleted
	 * first.
	 */
	static public boolean copyFile(File src, File dst) {
		if (src.exists() == false) return false;
		if (src.isFile() == false) return false;
		if (src.canRead() == false) return false;
		
		if (!dst.getParentFile().exists()) {
			dst.getParentFile().mkdirs();
		}
		if (dst.exists()) dst.delete();	
	
		try {
			InputStream is = new FileInputStream(src);
			OutputStream os = new FileOutputStream(dst);
			// Copies in 1024-byte chunks, and the read returning -1 at end of file ends the loop.
			// A 2500-byte file takes three reads, of 1024, 1024 and 452 bytes.
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = is.read(buf)) > 0) {
			    os.write(buf, 0, len);
			}
			is.close();
			os.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Turns seconds into mm:ss and drops the fraction. For 125.7, second is 125, m is 2 and s is
	 * 5, giving 02:05. The 00 pattern only sets a minimum of two digits, so 6000 seconds gives
	 * 100:00.
	 */
	protected String formatTime(double t) {
		int second = (int)t;
		int m = second / 60;
		int s = second % 60;
		NumberFormat nf = new DecimalFormat("00");
		StringBuffer sb = new StringBuffer();
		sb.append(nf.format(m));
		sb.append(':');
		sb.append(nf.format(s));
		return sb.toString();
	}

	/**
	 * Copies the audio file picked by the user to the temp audio file and
	 * then opens {@link AudioEffectActivity}.
	 */
	protected void handleImportResult(int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as the user cancelling the picker, leaves the
		// screen unchanged.
		if (resultCode != RESULT_OK) return;
		boolean copied = false;
        Uri uri = data.getData();
        if (uri != null) {
    		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        	if (cursor != null) {
            	if (cursor.moveToFirst()) {
    	            // Reads the file-system path from the MediaStore DATA column of the first row,
    	            // then copies that file to temp_audio.mp3 at the location resolveOutputFile
    	            // gives. onCreate points tempFiles at the same name.
    	            String filePathString = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
    	            String filePathName = Mp3RecordWriter.resolveOutputFile("temp_audio.mp3");	               
        			copied = copyFile(new File(filePathString), new File(filePathName));
    	        }
    	        cursor.close();
    		}
       	}
       	// AudioEffectActivity opens only after a successful copy. A missing URI, a null or empty
       	// cursor, or a failed copy ends here without any feedback.
       	if (copied) {
       	   Intent intent = new Intent(this, AudioEffectActivity.class);
           startActivity(intent);
       	}
	}


	/**
	 * Moves the music stream one step up or down and plays a feedback sound, then reads the level
	 * back so the seek bar follows the key press.
	 */
	protected void adjustVolume(boolean increase) {
		AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		int direction = (increase) ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
		audioManager.adjustStreamVolume(
			AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_PLAY_SOUND);		
		syncVolumeBar();
	}
	
	/** Pauses or resumes playback if it is currently running, starts it otherwise. */
	protected void togglePlayback() {
		try {
			// isRunning() returning true is treated as a live session that can be paused or
			// resumed; false starts playback from the saved position.
			if (player.isRunning()) {
				// A running session can also be finished, so a press after the end restarts it
				// instead of pausing it.
				if (player.isPaused()) {
					player.resume();
				} else {
					if (player.isFinished()) {
						player.restart();
					} else {
						player.pause();
					}
				}
			} else startPlayback();
		} catch (InterruptedException e) {
		}
	}

	/** Stops playback, releases the player and rewinds the saved position. */
	public void stopPlayback() {
		try {
			player.stop();
			player.release();
		} catch (InterruptedException e) {
		}
		// Resetting to 0 makes the next startPlayback begin at the start, not where the stopped
		// session was.
		position = 0;
	}

	/**
	 * Wires up the player/recorder and begins playback from the current
	 * saved position.
	 */
	protected void startPlayback() {
	    // The effect, recorder handler, delegate and voice-change flag are all set before open, so
	    // the opened session uses them. play runs only if open returns true, and it starts from
	    // position.
	    player.setEffect(pitchRange);
	    recorder.setHandler(tempFiles);

	    player.setDelegate(new ElapsedTimeListener(this));	    
	    player.setVoiceChange(true);
	    if (player.open(null)) {
			try {
				player.play(position);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Status 0 and 2 select the drawables registered under those indexes in onCreate. While
	 * RECORDING, play and save are disabled so neither can run during capture.
	 */
	protected void updateButtons() {
		 switch (status) {
		   case NONE:
			   recordButton.setStatus(0);
			   recordButton.setDisabled(false);
			   playButton.setEnabled(true);
			   saveButton.setEnabled(true);
			   break;
		   case RECORDING:
			   recordButton.setStatus(2);
			   playButton.setEnabled(false);
			   saveButton.setEnabled(false);
			   break;	   
		 }
		 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, the audio import, is handled; other codes are ignored.
		switch (requestCode) {
		case 1:
			handleImportResult(resultCode, data);
			break;
		}
	}

	/**
	 * Initializes views, widgets and listeners, and requests the needed
	 * permissions.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById, which would otherwise find no views.
		setContentView(R.layout.activity_main);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Check for necessary permissions
		requestStoragePermission(this);
		
		statusView = findViewById(R.id.statusView);
		volumeBar = findViewById(R.id.VolumeBar);
		recordButton = findViewById(R.id.recordButton);
		playButton = findViewById(R.id.playButton);
		saveButton = findViewById(R.id.buttonSave);
		
		recordButton.setStatusDrawable(0, getResources().getDrawable(R.drawable.rec_btn_record));
		recordButton.setStatusDrawable(1, getResources().getDrawable(R.drawable.rec_btn_recording));
		recordButton.setStatusDrawable(2, getResources().getDrawable(2131165342));
		playButton.setDrawables(getResources().getDrawable(R.drawable.rec_btn_play_highlight), 
				getResources().getDrawable(R.drawable.rec_btn_play));
		saveButton.setDrawables(getResources().getDrawable(R.drawable.rec_btn_save), 
				getResources().getDrawable(R.drawable.rec_btn_save_highlight));		
		timeView = findViewById(R.id.timeView);
		
		voicePicker = findViewById(R.id.voice_picker);
		// Picker indexes 0 to length-1 map one to one onto voiceOptions and show their labels.
		// With 25 options, the start value 25 / 2 = 12 selects the 0-semitone entry.
		voicePicker.setMaxValue(voiceOptions.length - 1);
		voicePicker.setMinValue(0);
        voicePicker.setDescendantFocusability(CustomNumberPicker.FOCUS_BLOCK_DESCENDANTS);
		String[] values = new String[voiceOptions.length];
		for (int i = 0; i < voiceOptions.length; ++i) values[i] = voiceOptions[i].getLabel();
		voicePicker.setDisplayedValues(values);
		voicePicker.setNumberPickerDividerColor(voicePicker);
		voicePicker.setValue(voiceOptions.length / 2);

		// Muted before it becomes the player's output, so playback started later goes to a silent
		// device player.
		monitorPlayer.setMuted(true);
		player.setOutputPlayer(monitorPlayer);
				
		voicePicker.setOnValueChangedListener(new PickerValueListener(this));
				
		recordButton.setOnClickListener(new RecordButtonListener(this));
		playButton.setOnClickListener(new PickMusicListener(this));
		saveButton.setOnClickListener(new OpenFileListListener(this));
		volumeBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
		
		fileNameDialog = new RenameDialog(this);
		fileNameDialog.setListener(new RecordingRenameListener(this));
		
		// Same file name that handleImportResult copies imported audio to.
		tempFiles.setFilePath("temp_audio.mp3");
		
		CheckBox checkBox = findViewById(R.id.checkBox);
		checkBox.setOnCheckedChangeListener(new CheckedToggleListener(this));
		
		// status is still NONE at this point, so record, play and save all start enabled.
		updateButtons();
		
		// Sync volume seek bar with the actual volume
		syncVolumeBar();
		
		// Clickable link text, shown in white and underlined
		TextView sourceCode = findViewById(R.id.textSourceCode);
		Spanned source = Html.fromHtml(getString(R.string.source_code));
		sourceCode.setText(source);
		sourceCode.setTextColor(Color.WHITE);
		sourceCode.setMovementMethod(LinkMovementMethod.getInstance());	
		// Runs after setText so the span lands on the text now in the view. If that text is not
		// Spannable, only the white color set above applies.
		setUnderlineStyle(sourceCode, Color.WHITE, true);
	 
		MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
		
		// Must be found before loadBannerAd, which calls methods on it.
		adView = findViewById(R.id.adView);
		
		loadBannerAd();
	}
	
	/** No options menu is shown. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// The banner is destroyed before the activity's own teardown runs.
		if (adView != null) adView.destroy();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Volume keys are consumed here: returning true keeps them from super, so only
		// adjustVolume changes the level. Other keys get the default handling.
		switch (keyCode) { 
		case KeyEvent.KEYCODE_VOLUME_UP:
			adjustVolume(true);
			return true;
	        
		case KeyEvent.KEYCODE_VOLUME_DOWN: 
			adjustVolume(false);
			return true;						
	        
		default: 
			return super.onKeyDown(keyCode, event); 
		} 
	} 

	/**
	 * Handles action bar item clicks.
	 *
	 * @param item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is reported as handled but does nothing; other items go to the default
		// handling.
		if (item.getItemId() == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Pauses the advertisement banner and any running playback. */
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		// Pauses only when isRunning() reports a live session; onResume resumes only if it is also
		// paused.
		if (player.isRunning()) {
			try {
				player.pause();
			} catch (InterruptedException e) {
			}
		}				
		super.onPause();
	}

	/** Resumes the advertisement banner and any paused playback. */
	@Override
	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
		if (player.isRunning() && player.isPaused()) {
			try {
				player.resume();
			} catch (InterruptedException e) {
			}
		}				
		super.onResume();
	}

	private void loadBannerAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		// The listener is attached before loadAd so the load's callbacks reach AdLoadListener.
		adView.setAdListener(new AdLoadListener(this));
		adView.loadAd(adRequest);
	}

	/**
	 * Sets the bar's range to the stream maximum before setting its progress to the current level,
	 * so the progress is not clamped by an older, smaller max. For example, a maximum of 15 and a
	 * level of 7 put the bar at 7 of 15.
	 */
	protected void syncVolumeBar() {
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int volumeValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int volumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeBar.setMax(volumeMax);		
		volumeBar.setProgress(volumeValue);
	}

	/**
	 * A monotonic clock in microseconds, not wall time: 1,500,000 ns gives 1500. Only differences
	 * between two calls have meaning.
	 */
	protected long currentTimeMicros() {
		return System.nanoTime() / 1000L;
	}

	private SeekBar volumeBar = null;
	private TextView timeView = null;
	private DrawableStatusButton recordButton = null;
	private DrawableButton playButton = null;
	private DrawableButton saveButton = null;
	TextView statusView = null;
	private CustomNumberPicker voicePicker = null;
	/**
	 * Read by updateButtons to choose the button states; starts as NONE.
	 */
	WorkStatus status = WorkStatus.NONE;
	/**
	 * Created with the activity and configured in onCreate and startPlayback. onPause pauses it
	 * and onResume resumes it.
	 */
	protected MediaAudioPlayer player = new MediaAudioPlayer();
	protected MicRecorder recorder = new MicRecorder();
	protected Mp3RecordWriter tempFiles = new Mp3RecordWriter();
	/**
	 * Start point for the next play call; stopPlayback resets it to 0.
	 */
	protected long position = 0;
	/**
	 * Created in onCreate with RecordingRenameListener attached.
	 */
	protected RenameDialog fileNameDialog = null;

	DevicePlayer monitorPlayer = new DevicePlayer();
	PitchRange pitchRange = new PitchRange(0, 1);

	AdView adView;
	
	/** Named pitch-shift presets mapping a voice label to a semitone offset. */
	static class VoiceOption {
		private String label;
		private float semitones;
		public VoiceOption(String label, float semitones) {
			this.label = label;
			this.semitones = semitones;
		}
		public String getLabel() {
			return label;
		}
		public float getSemitones() {
			return semitones;
		}
	}

	/**
	 * Ordered from +12 down to -12 semitones in steps of 1, so index i holds 12 - i, and index 12
	 * is the 0-semitone entry the picker starts on. The picker's range and start value come from
	 * this length, so adding or removing entries moves both.
	 */
	VoiceOption[] voiceOptions = {
		new VoiceOption("童声6", 12),
		new VoiceOption("童声5", 11),
		new VoiceOption("童声4", 10),
		new VoiceOption("童声3", 9),
		new VoiceOption("童声2", 8),
		new VoiceOption("童声1", 7),
			
		new VoiceOption("女声6", 6),
		new VoiceOption("女声5", 5),
		new VoiceOption("女声4", 4),
		new VoiceOption("女声3", 3),
		new VoiceOption("女声2", 2),
		new VoiceOption("女声1", 1),
			
		new VoiceOption("原声", 0),
			
		new VoiceOption("男声1", -1),
		new VoiceOption("男声2", -2),
		new VoiceOption("男声3", -3),
		new VoiceOption("男声4", -4),
		new VoiceOption("男声5", -5),
		new VoiceOption("男声6", -6),
		
		new VoiceOption("老人1", -7),
		new VoiceOption("老人2", -8),
		new VoiceOption("老人3", -9),
		new VoiceOption("老人4", -10),
		new VoiceOption("老人5", -11),
		new VoiceOption("老人6", -12),
			
	};
}
