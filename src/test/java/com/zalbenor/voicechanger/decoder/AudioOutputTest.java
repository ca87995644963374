/*
 * Checks that the shared AudioOutput instance, which both reads from the microphone and writes to
 * an AudioTrack, can be closed while one thread loops on read and another on write. The fake
 * microphone returns every requested byte at once, and the track listener counts the bytes played.
 * After close, both loops must end because read and write return zero or less, with no throwable.
 * Later calls return 0, and a second close is also made.
 */
package com.zalbenor.voicechanger.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AudioOutputTest {

    @Test
    public void closeWhileBothSidesRunEndsThemQuietly() throws Exception {
        ShadowAudioRecord.AudioRecordSource mic = new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
                return size;
            }
        };
        ShadowAudioRecord.setSourceProvider(r -> mic);
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        AudioOutput out = AudioOutput.getInstance();
        out.configure(44100, true, false, 2);
        // open returns 0 here, after the same rate and flags were passed to configure.
        assertEquals(0, out.open(44100, true, false, 5));
        byte[] chunk = new byte[out.getBufferSize()];
        // A blocking read fills a whole buffer-size chunk before the threads start, proving
        // capture works.
        assertEquals(chunk.length, out.read(chunk, chunk.length, true));

        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread capture = new Thread(() -> {
            try {
                while (out.read(chunk, chunk.length, true) > 0) {
                }
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        Thread playback = new Thread(() -> {
            try {
                while (out.write(new byte[4096]) > 0) {
                }
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        capture.start();
        playback.start();
        // 50 ms lets both loops run before close is called.
        Thread.sleep(50);
        out.close();
        // The joins are bounded, so a stuck thread fails the assertion instead of hanging the run.
        capture.join(2000);
        playback.join(2000);
        assertFalse(capture.isAlive() || playback.isAlive());
        assertNull(failure.get());
        assertTrue(played.get() > 0);
        assertEquals(0, out.read(chunk, chunk.length, false));
        assertEquals(0, out.write(new byte[16]));
        out.close();
    }
}
