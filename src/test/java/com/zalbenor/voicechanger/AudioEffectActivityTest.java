/*
 * Drives AudioEffectActivity under Robolectric over a recording made with TestAudio.tone(440, 1)
 * and registered as temp_audio.mp3. It checks what reaches the output captured by
 * TestAudio.played(). Each grid row has a play button and a share button, and the play button
 * below the pitch, tempo and rate bars plays their settings. Buttons report status 1 when idle and
 * 2 when playing, and this is read by reflection. Pitch is judged by measuring the frequency of
 * the heard bytes, and length by byte counts against 88200 for the whole recording.
 */
package com.zalbenor.voicechanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioEffectActivityTest {
    private String recording;
    private ByteArrayOutputStream played;
    private ActivityController<AudioEffectActivity> controller;
    private AudioEffectActivity activity;
    private GridView grid;
    private View play;

    /**
     * The recording and the capture buffer are set up before the activity is built, giving each
     * test fresh ones.
     */
    @Before
    public void setUp() throws Exception {
        recording = TestAudio.registerFile(TestAudio.storage("temp_audio.mp3"), TestAudio.tone(440, 1));
        played = TestAudio.played();
        controller = Robolectric.buildActivity(AudioEffectActivity.class).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.effect_item_grid);
        // The main play button is found by position, as the second child of the file button's
        // parent.
        play = ((ViewGroup) activity.findViewById(R.id.file_button).getParent()).getChildAt(1);
    }

    private View rowButton(int row, int id) {
        return grid.getChildAt(row).findViewById(id);
    }

    /**
     * Reads the button's status field directly; in these tests 1 means idle and 2 means playing.
     */
    private static int status(View button) {
        return ReflectionHelpers.getField(button, "status");
    }

    private int playedSize() {
        synchronized (played) {
            return played.size();
        }
    }

    /**
     * Returns only the bytes heard after a mark taken earlier with playedSize, so one stage of a
     * test can be measured on its own.
     */
    private byte[] playedSince(int from) {
        synchronized (played) {
            byte[] all = played.toByteArray();
            return Arrays.copyOfRange(all, from, all.length);
        }
    }

    /** Waits until the device has received more than it had. */
    private void hearMore() throws Exception {
        int before = playedSize();
        // The wait is for more than 8000 new bytes, not just one, so playback is clearly under
        // way.
        TestAudio.waitFor(() -> playedSize() > before + 8000);
    }

    /** Asserts that nothing more reaches the device. */
    private void assertSilent() throws Exception {
        // The first pause lets bytes already on their way arrive; after that, the next 200 ms must
        // add nothing.
        Thread.sleep(100);
        int before = playedSize();
        Thread.sleep(200);
        assertEquals(before, playedSize());
    }

    private void waitIdle(View button) throws Exception {
        // Idle means the button shows status 1 and the activity's player has also stopped running.
        TestAudio.waitFor(() -> status(button) == 1 && !activity.audioPlayer.isRunning());
    }

    /** Taps to play, to pause (nothing more is heard) and to resume, checking the button each time. */
    private void playPauseResume(View button) throws Exception {
        // Each status is checked right after the tap, before any waiting.
        button.performClick();
        assertEquals(2, status(button));
        hearMore();
        button.performClick();
        assertEquals(1, status(button));
        assertSilent();
        button.performClick();
        assertEquals(2, status(button));
    }

    private File[] exports() {
        // Every file in the storage folder except the recording counts as an export.
        return new File(TestAudio.storage("")).listFiles((d, n) -> !n.equals("temp_audio.mp3"));
    }

    /** Waits for the export to end and returns its file, the only one besides the recording. */
    private File exported() throws Exception {
        // The progress bar is hidden once an export ends or is cut short.
        TestAudio.waitFor(() -> activity.findViewById(R.id.effect_progress_bar).getVisibility() == View.GONE);
        assertEquals(1, exports().length);
        return exports()[0];
    }

    private File export(int row) throws Exception {
        rowButton(row, R.id.layout_share).performClick();
        return exported();
    }

    private MessageDialog sharePrompt() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MessageDialog) {
                return (MessageDialog) d;
            }
        }
        throw new AssertionError("no share prompt");
    }

    @Test
    public void showsTheEffectsBarsAndPlayButton() {
        // There are nineteen effect rows, each with an image, a non-empty label and both buttons,
        // and row 1 is Thin.
        assertEquals(19, grid.getChildCount());
        for (int i = 0; i < 19; i++) {
            View row = grid.getChildAt(i);
            assertNotNull(((ImageView) row.findViewById(R.id.grid_item_image)).getDrawable());
            assertFalse(((TextView) row.findViewById(R.id.grid_item_text)).getText().toString().isEmpty());
            assertNotNull(row.findViewById(R.id.play_button));
            assertNotNull(row.findViewById(R.id.layout_share));
        }
        assertEquals("Thin", ((TextView) grid.getChildAt(1).findViewById(R.id.grid_item_text)).getText().toString());
        for (int id : new int[] {R.id.pitch_seek_bar, R.id.tempo_seek_bar, R.id.rate_seek_bar}) {
            // All three bars run from 0 to 150.
            assertEquals(150, ((SeekBar) activity.findViewById(id)).getMax());
        }
        assertTrue(play.isShown());
    }

    /**
     * Tapping another row's play button hands playback over: the first row returns to idle, and
     * the second plays to the end and then goes idle.
     */
    @Test
    public void itemPlayButtonPreviewsPausesResumesSwitchesAndEndsIdle() throws Exception {
        View thin = rowButton(1, R.id.play_button);
        View baby = rowButton(2, R.id.play_button);
        playPauseResume(thin);
        hearMore();

        baby.performClick();
        int from = playedSize();
        assertEquals(1, status(thin));
        assertEquals(2, status(baby));
        waitIdle(baby);
        assertEquals(1, status(thin));
        // Baby is +4 semitones: 440 Hz is heard at 554 Hz, for the recording's whole second.
        byte[] heard = playedSince(from);
        // The recording's full length is 88200 bytes, allowed within 8000, and 440 × 2^(4/12) ≈
        // 554.
        assertEquals(88200, heard.length, 8000);
        assertEquals(554, TestAudio.frequency(heard), 10);
        assertSilent();
    }

    @Test
    public void playButtonPlaysThePitchBarsEffectPausesResumesAndEndsIdle() throws Exception {
        ((SeekBar) activity.findViewById(R.id.pitch_seek_bar)).setProgress(150);
        playPauseResume(play);
        waitIdle(play);
        // +12 semitones: an octave up, the length kept (less the effect's last tenth of a second).
        assertEquals(880, TestAudio.frequency(played.toByteArray()), 15);
        assertEquals(88200, playedSize(), 10000);
        assertSilent();
    }

    @Test
    public void tempoAndRateBarsChangeThePlayButtonsLength() throws Exception {
        SeekBar tempo = activity.findViewById(R.id.tempo_seek_bar);
        SeekBar rate = activity.findViewById(R.id.rate_seek_bar);
        // Progress 100 on the 0..150 tempo bar is the 1.5 setting, so 88200 ÷ 1.5 = 58800 bytes.
        tempo.setProgress(100);
        play.performClick();
        waitIdle(play);
        // Tempo 1.5: two thirds of the length, the pitch kept.
        assertEquals(58800, playedSize(), 6000);
        assertEquals(440, TestAudio.frequency(played.toByteArray()), 10);

        // Tempo goes back to 50, the setting that keeps the length unchanged, while rate is set to
        // 100.
        tempo.setProgress(50);
        rate.setProgress(100);
        int from = playedSize();
        play.performClick();
        waitIdle(play);
        // Rate 1.5: two thirds of the length and a fifth up, as a tape played faster.
        byte[] heard = playedSince(from);
        assertEquals(58800, heard.length, 6000);
        // 440 × 1.5 = 660.
        assertEquals(660, TestAudio.frequency(heard), 12);
    }

    @Test
    public void takingOverAPreviewReturnsItsButtonToIdle() throws Exception {
        // The play button and the rows can take playback from each other, and the row that was
        // playing must show idle, even in a view freshly built for it.
        View baby = rowButton(2, R.id.play_button);
        baby.performClick();
        hearMore();
        play.performClick();
        assertEquals(1, status(baby));
        // Drawn again, as the grid does when it rebinds its rows, the item still shows idle.
        assertEquals(1, status(grid.getAdapter().getView(2, null, grid).findViewById(R.id.play_button)));
        hearMore();
        baby.performClick();
        assertEquals(1, status(play));
        hearMore();

        // After an export, previews still hand over between rows.
        export(1);
        View exportedItem = rowButton(1, R.id.play_button);
        exportedItem.performClick();
        hearMore();
        rowButton(2, R.id.play_button).performClick();
        assertEquals(1, status(exportedItem));
        waitIdle(rowButton(2, R.id.play_button));
    }

    @Test
    public void exportAndPlayButtonTakeOverFromEachOther() throws Exception {
        // Starting an export stops the play button's playback. Pressing play during the export
        // cuts it short and unlocks the rows.
        play.performClick();
        hearMore();
        rowButton(1, R.id.layout_share).performClick();
        assertEquals(1, status(play));
        // A moment later the play button cuts the export short: the screen unlocks as at its end.
        Thread.sleep(100);
        play.performClick();
        hearMore();
        waitIdle(play);
        assertEquals(View.GONE, activity.findViewById(R.id.effect_progress_bar).getVisibility());
        assertTrue(rowButton(2, R.id.play_button).isEnabled());
    }

    @Test
    public void exportRendersSilentlyIntoTimestampedFileThenUnlocksAndPrompts() throws Exception {
        // An export sends nothing to the output and locks the rows while the progress bar shows.
        // It then names the file after the effect and a timestamp and shows the share prompt.
        View progress = activity.findViewById(R.id.effect_progress_bar);
        rowButton(1, R.id.layout_share).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        // A freshly built row shows the locked state too, not only the rows already on screen.
        View locked = grid.getAdapter().getView(2, null, grid);
        assertFalse(locked.findViewById(R.id.play_button).isEnabled());
        assertFalse(locked.findViewById(R.id.layout_share).isEnabled());

        File file = exported();
        assertEquals(0, playedSize());
        // The name is the effect name, then eight date digits, then six time digits.
        assertTrue(file.getName(), file.getName().matches("Thin_\\d{8}_\\d{6}\\.mp3"));
        byte[] pcm = TestAudio.decodeMp3(file.getPath());
        assertEquals(88200, pcm.length, 10000);
        // Thin is +9 semitones: 440 Hz becomes 740 Hz.
        assertEquals(740, TestAudio.frequency(pcm), 12);
        assertTrue(rowButton(2, R.id.play_button).isEnabled());
        assertTrue(rowButton(2, R.id.layout_share).isEnabled());
        // The share prompt's message contains the new file's name.
        MessageDialog prompt = sharePrompt();
        assertTrue(prompt.isShowing());
        String message = ((TextView) prompt.findViewById(R.id.messageView)).getText().toString();
        assertTrue(message, message.contains(file.getName()));
    }

    @Test
    public void sharePromptOkSendsTheFileToAChooserAndDismissCloses() throws Exception {
        // Confirming the prompt starts a chooser that wraps ACTION_SEND with a content URI under
        // the app's FileProvider authority, ending in the exported file's name.
        File file = export(0);
        MessageDialog prompt = sharePrompt();
        prompt.findViewById(R.id.confirmButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.zalbenor.voicechanger.provider", uri.getAuthority());
        assertEquals(file.getName(), uri.getLastPathSegment());

        prompt.findViewById(R.id.dismissButton).performClick();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void renameDialogSavesUnderTheTypedNameOrDeletes() throws Exception {
        // An export also opens a rename dialog alongside the share prompt, filled in with the
        // file's name.
        File file = export(0);
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        assertTrue(rename.isShowing() && sharePrompt().isShowing());
        EditText name = rename.findViewById(R.id.file_name_input);
        assertEquals(file.getName(), name.getText().toString());
        // Saving moves the file to the typed name plus .mp3, and the media store then holds an
        // entry for it under VoiceChanger/.
        name.setText("my voice");
        rename.findViewById(R.id.save_button).performClick();
        File renamed = new File(file.getParent(), "my voice.mp3");
        assertTrue(renamed.exists() && !file.exists());
        // The host's media store names the file by folder and name; it makes up its own _data.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?",
                new String[] {"my voice.mp3", "VoiceChanger/"}, null)) {
            assertEquals(1, c.getCount());
        }

        // The renamed file is removed so that exported() again finds exactly one export.
        renamed.delete();
        File second = export(0);
        assertTrue(rename.isShowing());
        // Delete removes the new export instead of renaming it.
        rename.findViewById(R.id.delete_button).performClick();
        assertFalse(second.exists());
    }

    /**
     * After the first export's dialogs are closed, a second export's prompt and rename dialog must
     * refer to the second file, and saving must leave the first file alone.
     */
    @Test
    public void aSecondExportsPromptsNameItsOwnFile() throws Exception {
        File thin = export(1);
        sharePrompt().findViewById(R.id.dismissButton).performClick();
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        // The same dialog object is shown again by the next export, which the wait below relies
        // on.
        rename.dismiss();
        rowButton(3, R.id.layout_share).performClick();
        TestAudio.waitFor(() -> exports().length == 2 && rename.isShowing());
        // Row 3's export is picked out by its Thick_ prefix.
        File thick = Arrays.stream(exports()).filter(f -> f.getName().startsWith("Thick_")).findFirst().get();
        MessageDialog prompt = sharePrompt();
        assertTrue(((TextView) prompt.findViewById(R.id.messageView)).getText().toString().endsWith(thick.getName()));
        assertEquals(thick.getName(), ((EditText) rename.findViewById(R.id.file_name_input)).getText().toString());
        rename.findViewById(R.id.save_button).performClick();
        assertTrue(thin.exists() && thick.exists());
        prompt.findViewById(R.id.confirmButton).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(thick.getName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    /**
     * Row 9's effect must carry no state from one run to the next. Two previews in a row give
     * identical bytes, and a second export decodes to the same samples as the first.
     */
    @Test
    public void echoesStartEachPlaybackAndExportClean() throws Exception {
        File first = export(9);
        byte[] firstPcm = TestAudio.decodeMp3(first.getPath());
        // The first export is deleted so that the second is again the only file exported() sees.
        first.delete();
        View box = rowButton(9, R.id.play_button);
        box.performClick();
        waitIdle(box);
        byte[] preview = played.toByteArray();
        box.performClick();
        waitIdle(box);
        // The second preview's bytes must match the first preview's exactly.
        assertArrayEquals(preview, playedSince(preview.length));
        assertArrayEquals(firstPcm, TestAudio.decodeMp3(export(9).getPath()));
    }

    @Test
    public void previewsAfterAnExportAreHeardAndLeaveTheFileUntouched() throws Exception {
        // The exported item's own play button, another item's, and the play button below.
        for (int row : new int[] {1, 2, -1}) {
            File file = export(1);
            byte[] content = Files.readAllBytes(file.toPath());
            View preview = row < 0 ? play : rowButton(row, R.id.play_button);
            preview.performClick();
            hearMore();
            waitIdle(preview);
            // A preview writes no new file and leaves the exported one byte for byte the same.
            assertEquals(1, exports().length);
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));
            file.delete();
        }
    }

    /**
     * Opening the file list or pressing record stops playback, and record also finishes the
     * activity. The recording is deleted only when the activity is destroyed.
     */
    @Test
    public void backAndListButtonsStopPlaybackAndClosingDeletesTheRecording() throws Exception {
        rowButton(0, R.id.play_button).performClick();
        hearMore();
        activity.findViewById(R.id.file_button).performClick();
        assertSilent();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), list.getComponent().getClassName());

        play.performClick();
        hearMore();
        activity.findViewById(R.id.record_button).performClick();
        assertSilent();
        assertTrue(activity.isFinishing());

        assertTrue(new File(recording).exists());
        controller.pause().stop().destroy();
        assertFalse(new File(recording).exists());
    }
}
