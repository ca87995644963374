/*
 * Drives the main screen under Robolectric with the simulated devices from TestAudio: a sine-wave
 * microphone, a listener that keeps what the app plays, and mounted external storage. Each test
 * gets a fresh activity from the field initializers, which run in a fixed order: mount storage and
 * resolve the temp path, grant write permission, then build the screen. Tests click views or call
 * their captured listeners directly, pump the main looper until a condition holds, then check the
 * decoded MP3, the bytes played, the next started intent or what the record button draws.
 */
package com.zalbenor.voicechanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Storage is mounted and access granted before the screen starts, as on a device in use. */
	private final String temp = TestAudio.storage("temp_audio.mp3");
	{
		// Placing the grant in an instance block between the two fields makes it run after temp's
		// initializer has mounted storage and before activity's initializer starts the screen,
		// because Java runs initializers in textual order.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
	/**
	 * setup() takes the activity through create, start and resume, so its views and listeners
	 * exist once the test instance is built.
	 */
	private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	/** What a view draws, as the host's canvas records it. */
	private static String drawn(View v) {
		// The shadow canvas records draw calls as a text description, so two views or drawables
		// compare equal when they issue the same calls.
		Canvas c = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		v.draw(c);
		return shadowOf(c).getDescription();
	}

	/** What the drawable of a resource draws. */
	private String drawn(int drawableId) {
		Drawable d = activity.getDrawable(drawableId);
		Canvas c = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// A drawable's bounds start empty, so a fixed 10 by 10 rectangle is set before drawing to
		// give it a size.
		d.setBounds(0, 0, 10, 10);
		d.draw(c);
		return shadowOf(c).getDescription();
	}

	/** Runs the main looper for a while. */
	private static void run(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// waitFor idles the main looper between checks, so posted UI work keeps running, unlike a
		// plain sleep; it fails after 20 s, so ms must stay below that.
		TestAudio.waitFor(() -> System.currentTimeMillis() >= end);
	}

	private static double seconds(long samples) {
		// Converts a sample count to seconds at 44100 Hz: 22050 samples give 0.5.
		return samples / (double) TestAudio.RATE;
	}

	private static int size(ByteArrayOutputStream played) {
		// Listener threads write the stream while holding its lock, so taking the same lock here
		// reads a consistent size.
		synchronized (played) {
			return played.size();
		}
	}

	private String nextStarted() {
		// Removes the intent it returns, so a later call sees only activities started after it;
		// null means none was started.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void showsItsViews() {
		for (int id : new int[] {R.id.toolbar, R.id.voice_picker, R.id.recordButton, R.id.playButton, R.id.buttonSave,
				R.id.VolumeBar, R.id.checkBox, R.id.textSourceCode, R.id.adView}) {
			View v = view(id);
			// The entry name labels a failing view; it must be shown and also have a visible area
			// on screen.
			assertTrue(activity.getResources().getResourceEntryName(id), v.isShown() && v.getGlobalVisibleRect(new Rect()));
		}
		NumberPicker picker = view(R.id.voice_picker);
		assertEquals(25, picker.getDisplayedValues().length);
		assertEquals("原声", picker.getDisplayedValues()[picker.getValue()]);
	}

	/** The file holds what the microphone gave, give or take the MP3's padding. */
	@Test
	public void recordCapturesTheMicrophoneToMp3AndOpensTheEffects() throws Exception {
		View record = view(R.id.recordButton);
		TextView status = view(R.id.statusView);
		// The returned counter reports the samples actually handed out, which is the recording's
		// true length when capture starts late.
		AtomicLong given = TestAudio.microphone(440);
		record.performClick();
		assertEquals(drawn(2131165342), drawn(record));
		// Status shows 00:01 after about one second of recording, and the second click stops it
		// there.
		TestAudio.waitFor(() -> "00:01".contentEquals(status.getText()));
		record.performClick();
		assertEquals(AudioEffectActivity.class.getName(), nextStarted());
		assertEquals(drawn(R.drawable.rec_btn_record), drawn(record));
		byte[] pcm = TestAudio.decodeMp3(temp);
		assertEquals(440, TestAudio.frequency(pcm), 10);
		// pcm.length / 2 turns bytes into 16-bit samples, and the 0.1 s tolerance absorbs the
		// encoder's padding at the start and end.
		assertEquals(seconds(given.get()), seconds(pcm.length / 2), 0.1);

		// A second recording replaces the first.
		AtomicLong again = TestAudio.microphone(660);
		record.performClick();
		// Waits until half a second of the new tone, 22050 samples, has been given.
		TestAudio.waitFor(() -> again.get() >= TestAudio.RATE / 2);
		record.performClick();
		pcm = TestAudio.decodeMp3(temp);
		// The 660 Hz pitch, together with a length matching only the second capture, shows the
		// file was overwritten rather than appended to.
		assertEquals(660, TestAudio.frequency(pcm), 15);
		assertEquals(seconds(again.get()), seconds(pcm.length / 2), 0.1);
	}

	@Test
	public void recordingWithStorageRemovedWritesNothingAndTheEffectsHaveNothingToPlay() throws Exception {
		// Storage is marked removed before this second screen is built, so it starts without
		// mounted storage; the field's activity goes unused here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity removed = Robolectric.buildActivity(MainActivity.class).setup().get();
		AtomicReference<Throwable> died = new AtomicReference<>();
		// An exception on a background audio thread would not fail the test, so the default
		// handler stores it for the assertNull below.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.set(e));
		AtomicLong given = TestAudio.microphone(440);
		View record = removed.findViewById(R.id.recordButton);
		TextView status = removed.findViewById(R.id.statusView);
		record.performClick();
		TestAudio.waitFor(() -> "00:01".contentEquals(status.getText()));
		record.performClick();
		// The handler is cleared before asserting, so a failure does not leave it in place.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(died.get());
		// Capture really ran for more than 0.8 s, yet the directory the temp path lives in stays
		// empty.
		assertTrue(seconds(given.get()) > 0.8);
		assertEquals(0, new File(temp).getParentFile().list().length);

		Intent next = shadowOf(removed).getNextStartedActivity();
		AudioEffectActivity effects = Robolectric.buildActivity(AudioEffectActivity.class, next).setup().get();
		ByteArrayOutputStream played = TestAudio.played();
		((ViewGroup) effects.findViewById(R.id.file_button).getParent()).getChildAt(1).performClick();
		run(300);
		assertEquals(0, size(played));
	}

	@Test
	public void theCheckBoxLetsTheMonitorBeHeard() throws Exception {
		AtomicLong given = TestAudio.microphone(440);
		ByteArrayOutputStream played = TestAudio.played();
		CheckBox monitor = view(R.id.checkBox);
		view(R.id.recordButton).performClick();
		// Monitoring starts unchecked, so half a second of capture must produce no playback.
		TestAudio.waitFor(() -> given.get() >= TestAudio.RATE / 2);
		assertEquals(0, size(played));
		monitor.setChecked(true);
		// 44100 bytes are 22050 samples, half a second of mono, because played() sleeps for each
		// chunk's real duration.
		TestAudio.waitFor(() -> size(played) >= 44100);
		assertEquals(440, TestAudio.frequency(played.toByteArray()), 10);
		monitor.setChecked(false);
		// 100 ms lets chunks already in flight finish, after which the size must stay fixed for a
		// further 500 ms.
		run(100);
		int heard = size(played);
		run(500);
		assertEquals(heard, size(played));
		// Stops the recording so its capture thread does not outlive the test.
		view(R.id.recordButton).performClick();
	}

	@Test
	public void aPickedVoiceShiftsTheMonitor() throws Exception {
		TestAudio.microphone(440);
		ByteArrayOutputStream played = TestAudio.played();
		NumberPicker picker = view(R.id.voice_picker);
		picker.setValue(0);
		// setValue does not fire the change listener, so it is called directly with old value 12
		// and new value 0.
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 12, 0);
		((CheckBox) view(R.id.checkBox)).setChecked(true);
		view(R.id.recordButton).performClick();
		TestAudio.waitFor(() -> size(played) >= 44100);
		view(R.id.recordButton).performClick();
		// The voice at index 0 must double the monitored 440 Hz tone, one octave up, within 20 Hz.
		assertEquals(880, TestAudio.frequency(played.toByteArray()), 20);
	}

	@Test
	public void theVolumeBarAndKeysSetTheMusicVolume() {
		AudioManager audio = activity.getSystemService(AudioManager.class);
		SeekBar bar = view(R.id.VolumeBar);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
		// The user drags the bar to 3.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Each volume key moves the stream by one step and the bar follows, here 3 to 4 and back
		// to 3.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(4, bar.getProgress());
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(3, bar.getProgress());
	}

	@Test
	public void thePlayButtonImportsAPickedSong() throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		view(R.id.playButton).performClick();
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		// The pick request is also logged as a started activity; popping it here keeps nextStarted
		// to later starts only.
		assertEquals(pick, shadow.getNextStartedActivity());
		// A cancelled pick creates no temp file and opens no screen.
		shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertFalse(new File(temp).exists());
		assertNull(nextStarted());

		// The media library's row for a song; the host's provider gives it a path, the song is
		// written there. Longer than one copy buffer; the old temp file is longer still.
		ContentValues row = new ContentValues();
		row.put(MediaStore.Audio.Media.DISPLAY_NAME, "song.mp3");
		Uri uri = activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
		File song;
		try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			song = new File(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
		}
		byte[] bytes = new byte[5000];
		// Seed 1 makes the random content repeatable between runs.
		new Random(1).nextBytes(bytes);
		song.getParentFile().mkdirs();
		Files.write(song.toPath(), bytes);
		Files.write(new File(temp).toPath(), new byte[9000]);
		view(R.id.playButton).performClick();
		ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, asked.intent.getData());
		// The pick is requested with request code 1.
		assertEquals(1, asked.requestCode);
		assertEquals(asked.intent, shadow.getNextStartedActivity());
		shadow.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// Equal arrays show the old 9000-byte file was replaced as a whole; leftover zero bytes
		// after the 5000 copied would make it longer.
		assertArrayEquals(bytes, Files.readAllBytes(new File(temp).toPath()));
		assertEquals(AudioEffectActivity.class.getName(), nextStarted());
	}

	@Test
	public void saveStopsTheRecordingAndOpensTheFileList() throws Exception {
		AtomicLong given = TestAudio.microphone(440);
		View record = view(R.id.recordButton);
		View save = view(R.id.buttonSave);
		record.performClick();
		// Half a second, 22050 samples, is recorded before saving.
		TestAudio.waitFor(() -> given.get() >= TestAudio.RATE / 2);
		// Disabled while recording, so a tap does nothing; what it runs when tapped must still
		// stop a recording.
		assertFalse(save.performClick());
		assertNull(nextStarted());
		// performClick on a disabled view returns false and runs nothing, so the listener is
		// called directly.
		shadowOf(save).getOnClickListener().onClick(save);
		assertEquals(FileListActivity.class.getName(), nextStarted());
		assertEquals(drawn(R.drawable.rec_btn_record), drawn(record));
		// Once stopped, both save and play are enabled again.
		assertTrue(save.isEnabled() && view(R.id.playButton).isEnabled());
		long size = new File(temp).length();
		// An unchanged length after 400 ms shows the writer has stopped, and the file still
		// decodes to the recorded tone.
		run(400);
		assertEquals(size, new File(temp).length());
		assertEquals(440, TestAudio.frequency(TestAudio.decodeMp3(temp)), 10);
	}

	@Test
	public void theSourceCodeLinkIsWhiteUnderlinedAndClickable() {
		TextView link = view(R.id.textSourceCode);
		Spanned text = (Spanned) link.getText();
		// The expected text is parsed from the same string resource, and only its plain text and
		// first link URL are compared.
		Spanned source = Html.fromHtml(activity.getString(R.string.source_code));
		assertEquals(source.toString(), text.toString());
		assertEquals(source.getSpans(0, source.length(), URLSpan.class)[0].getURL(),
				text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
		assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
		assertEquals(Color.WHITE, link.getCurrentTextColor());
		// Exactly one NoUnderlineSpan is attached to the text.
		assertEquals(1, text.getSpans(0, text.length(), MainActivity.NoUnderlineSpan.class).length);
		TextPaint paint = new TextPaint();
		// Applying every character style to one paint, in the order getSpans returns, gives the
		// final look: white and still underlined.
		for (CharacterStyle span : text.getSpans(0, text.length(), CharacterStyle.class)) {
			span.updateDrawState(paint);
		}
		assertEquals(Color.WHITE, paint.getColor());
		assertTrue(paint.isUnderlineText());
	}
}
