/*
 * Creates files in VoiceChanger/ with modification times offset from a fixed instant, opens
 * FileListActivity under Robolectric, and checks its listing, playback, selection, sharing and
 * deletion. Rows are built fresh from the grid's adapter, so each check reads what the adapter
 * would bind at that moment. Plain files hold three bytes and are used only for listing, selection
 * and sharing. Tone files are registered so the host can decode them, and their playback is
 * compared with the bytes captured by TestAudio.played(). Any screen a test opens is torn down
 * after it.
 */
package com.zalbenor.voicechanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The file list's jobs, run from FileListActivity over files put in VoiceChanger/. */
@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {
    /**
     * A fixed base instant in milliseconds, so files are ordered by the seconds added to it and
     * not by when the test runs.
     */
    static final long T = 1_700_000_000_000L;

    /** A plain file in VoiceChanger/ modified at T plus the given seconds. */
    static File file(String name, int seconds) throws IOException {
        File f = new File(TestAudio.storage(name));
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {1, 2, 3});
        }
        // seconds * 1000L widens to long before the addition. setLastModified must succeed, or the
        // newest-first order would not be under test.
        assertTrue(f.setLastModified(T + seconds * 1000L));
        return f;
    }

    /** A recording of a tone that the host decodes, modified at T plus the given seconds. */
    static File tone(String name, int seconds, double hz, double length) throws IOException {
        File f = new File(TestAudio.registerFile(TestAudio.storage(name), TestAudio.tone(hz, length)));
        assertTrue(f.setLastModified(T + seconds * 1000L));
        return f;
    }

    ActivityController<FileListActivity> screen;

    /** Opens the screen in touch mode, as on a phone: no row is selected until one is tapped. */
    FileListActivity open() {
        // Touch mode is set before the activity is built.
        new Instrumentation().setInTouchMode(true);
        screen = Robolectric.buildActivity(FileListActivity.class).setup();
        return screen.get();
    }

    /** Closes the screen, which stops its playback, so no player outlives its test. */
    @After
    public void close() {
        // Tests that never open a screen leave this null.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    static View row(FileListActivity a, int i) {
        // Builds a new view on each call, with no view to recycle.
        return a.gridView.getAdapter().getView(i, null, a.gridView);
    }

    static String name(FileListActivity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.file_name)).getText().toString();
    }

    static int colour(FileListActivity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.file_name)).getCurrentTextColor();
    }

    static int highlight(FileListActivity a) {
        return a.getResources().getColor(R.color.item_highlight);
    }

    static CheckBox box(FileListActivity a, int i) {
        return row(a, i).findViewById(R.id.file_checkbox);
    }

    static void longPress(FileListActivity a, int i) {
        GridView grid = a.gridView;
        // Calls the long-click listener directly, passing the position as both the position and
        // the id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, row(a, i), i, i);
    }

    static List<String> names(FileListActivity a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.gridView.getAdapter().getCount(); i++) {
            names.add(name(a, i));
        }
        return names;
    }

    @Test
    public void listsTheMp3FilesNewestFirstWithTheirTimesAndShowsItsButtons() throws IOException {
        File old = file("old.mp3", 0);
        file("new.mp3", 60);
        file("mid.mp3", 30);
        file("temp_audio.mp3", 90);
        file("notes.txt", 90);
        new File(TestAudio.storage("folder.mp3")).mkdir();

        FileListActivity a = open();

        assertEquals(List.of("new.mp3", "mid.mp3", "old.mp3"), names(a));
        assertEquals(3, a.gridView.getChildCount());
        TextView date = row(a, 2).findViewById(R.id.file_date);
        // The date shown is the file's modification time in local time, to the second.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(old.lastModified())), date.getText().toString());
        for (int id : new int[] {R.id.grid_view, R.id.back_button, R.id.send_button, R.id.play_button, R.id.delete_button}) {
            assertTrue(a.findViewById(id).isShown());
        }
    }

    /**
     * While a row plays, its name takes the highlight colour. When playback ends the colour
     * changes back, and exactly the tone's bytes have been played.
     */
    @Test
    public void tappingARowPlaysItHighlightedUntilItEnds() throws Exception {
        tone("a.mp3", 0, 440, 0.5);
        ByteArrayOutputStream played = TestAudio.played();
        FileListActivity a = open();

        row(a, 0).performClick();
        assertEquals(highlight(a), colour(a, 0));
        TestAudio.waitFor(() -> colour(a, 0) != highlight(a));
        assertArrayEquals(TestAudio.tone(440, 0.5), played.toByteArray());
    }

    @Test
    public void tappingAnotherRowWhileOnePlaysSwitchesToIt() throws Exception {
        // high.mp3 is newer, so it is row 0 and low.mp3 is row 1.
        tone("low.mp3", 0, 440, 1);
        tone("high.mp3", 10, 880, 1);
        ByteArrayOutputStream played = TestAudio.played();
        FileListActivity a = open();

        row(a, 1).performClick();
        // By 8192 captured bytes, the low tone is playing before the switch.
        TestAudio.waitFor(() -> played.size() >= 8192);
        row(a, 0).performClick();
        TestAudio.waitFor(() -> true);
        assertEquals(highlight(a), colour(a, 0));
        assertNotEquals(highlight(a), colour(a, 1));
        TestAudio.waitFor(() -> colour(a, 0) != highlight(a));

        // The low tone cut off part way, then the whole high tone.
        byte[] all = played.toByteArray(), low = TestAudio.tone(440, 1), high = TestAudio.tone(880, 1);
        // Everything before the high tone must be the start of the low one. cut must lie strictly
        // between 0 and the low tone's length, so that tone was neither skipped nor played whole.
        int cut = all.length - high.length;
        assertTrue(cut > 0 && cut < low.length);
        assertArrayEquals(Arrays.copyOf(low, cut), Arrays.copyOf(all, cut));
        assertArrayEquals(high, Arrays.copyOfRange(all, cut, all.length));
    }

    @Test
    public void aRowTappedAfterAnotherEndedStaysHighlighted() throws Exception {
        // a.mp3 is newer, so it is row 0, and at 0.2 s it ends quickly.
        tone("a.mp3", 10, 440, 0.2);
        tone("b.mp3", 0, 880, 1);
        TestAudio.played();
        FileListActivity a = open();
        row(a, 0).performClick();
        TestAudio.waitFor(() -> colour(a, 0) != highlight(a));
        Thread.sleep(50); // the ended player keeps reporting its end meanwhile

        // The new row's highlight must outlast the earlier player's late reports that it has
        // ended.
        row(a, 1).performClick();
        TestAudio.waitFor(() -> true);
        assertEquals(highlight(a), colour(a, 1));
    }

    /** Before the first recording there is no VoiceChanger/ folder. */
    @Test
    public void withoutAFolderTheListIsEmpty() {
        // Storage is mounted, but the folder has never been created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileListActivity a = open();
        assertEquals(0, a.gridView.getAdapter().getCount());
        assertFalse(a.sendButton.isEnabled() || a.deleteButton.isEnabled());
    }

    @Test
    public void longPressAndCheckBoxesSelectRowsAndEnableSendAndDelete() throws IOException {
        file("a.mp3", 20);
        file("b.mp3", 10);
        FileListActivity a = open();
        assertFalse(a.sendButton.isEnabled());
        assertFalse(a.deleteButton.isEnabled());
        // Check boxes stay hidden until selection starts.
        assertEquals(View.GONE, box(a, 0).getVisibility());

        // Long-pressing row 1 shows every box but checks only that row.
        longPress(a, 1);
        assertEquals(View.VISIBLE, box(a, 0).getVisibility());
        assertFalse(box(a, 0).isChecked());
        assertTrue(box(a, 1).isChecked());
        assertTrue(a.sendButton.isEnabled());
        assertTrue(a.deleteButton.isEnabled());

        box(a, 0).performClick();
        assertTrue(box(a, 0).isChecked());
        // Unchecking by click and by setChecked both count; once none is checked, send and delete
        // are disabled again.
        box(a, 1).performClick();
        box(a, 0).setChecked(false);
        assertFalse(box(a, 0).isChecked() || box(a, 1).isChecked());
        assertFalse(a.sendButton.isEnabled());
        assertFalse(a.deleteButton.isEnabled());
    }

    @Test
    public void selectAllSelectsEveryRowAndPressedAgainNone() throws IOException {
        file("a.mp3", 20);
        file("b.mp3", 10);
        FileListActivity a = open();

        // The first press shows and checks every box, and the second unchecks them all.
        a.selectAllButton.performClick();
        assertEquals(View.VISIBLE, box(a, 1).getVisibility());
        assertTrue(box(a, 0).isChecked() && box(a, 1).isChecked());
        assertTrue(a.sendButton.isEnabled() && a.deleteButton.isEnabled());

        a.selectAllButton.performClick();
        assertFalse(box(a, 0).isChecked() || box(a, 1).isChecked());
        assertFalse(a.sendButton.isEnabled() || a.deleteButton.isEnabled());
    }

    static Intent sent(FileListActivity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", send.getType());
        return send;
    }

    /** The file that a FileProvider content URI names. */
    static String path(Uri uri) {
        assertEquals("content", uri.getScheme());
        assertEquals("com.zalbenor.voicechanger.provider", uri.getAuthority());
        // Returns the URI's path, which the tests compare with the file's absolute path.
        return uri.getPath();
    }

    @Test
    public void sendSharesOneFileOrSeveralAndDeletesNothing() throws IOException {
        File a1 = file("a.mp3", 20);
        File b1 = file("b.mp3", 10);
        FileListActivity a = open();

        // One selected file is sent with ACTION_SEND and a single stream, and two with
        // ACTION_SEND_MULTIPLE and a list.
        longPress(a, 1);
        a.sendButton.performClick();
        Intent one = sent(a);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals(b1.getAbsolutePath(), path(one.getParcelableExtra(Intent.EXTRA_STREAM)));

        box(a, 0).performClick();
        a.sendButton.performClick();
        Intent both = sent(a);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, both.getAction());
        List<String> paths = new ArrayList<>();
        for (Uri uri : both.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            paths.add(path(uri));
        }
        assertEquals(Set.of(a1.getAbsolutePath(), b1.getAbsolutePath()), new HashSet<>(paths));
        // The set comparison ignores order, and the count rules out duplicates.
        assertEquals(2, paths.size());

        assertTrue(a1.exists() && b1.exists());
        // Sending leaves both the files and the list as they were.
        assertEquals(List.of("a.mp3", "b.mp3"), names(a));
    }

    @Test
    public void deleteRemovesTheSelectedFilesOnly() throws IOException {
        File a1 = file("a.mp3", 30);
        File b1 = file("b.mp3", 20);
        File c1 = file("c.mp3", 10);
        File notes = file("notes.txt", 0);
        FileListActivity a = open();

        // Rows 0 and 2 are a.mp3 and c.mp3; b.mp3, between them, is not selected.
        longPress(a, 0);
        box(a, 2).performClick();
        a.deleteButton.performClick();

        assertFalse(a1.exists() || c1.exists());
        // The text file was never listed, so it is not deleted either.
        assertTrue(b1.exists() && notes.exists());
        assertEquals(List.of("b.mp3"), names(a));
        // Deleting clears the selection, so both buttons turn off.
        assertFalse(a.sendButton.isEnabled() || a.deleteButton.isEnabled());
    }

    @Test
    public void backStopsPlaybackAndClosesTheScreen() throws Exception {
        tone("a.mp3", 0, 440, 1);
        ByteArrayOutputStream played = TestAudio.played();
        FileListActivity a = open();
        row(a, 0).performClick();
        // Waits until playback is under way before pressing back.
        TestAudio.waitFor(() -> played.size() >= 8192);

        a.findViewById(R.id.back_button).performClick();
        // No more bytes are captured after back, and fewer than the tone's full 88200 reached the
        // output.
        int stopped = played.size();
        Thread.sleep(300);
        assertEquals(stopped, played.size());
        assertTrue(stopped < 88200);
        assertTrue(a.isFinishing());
    }
}
