/*
 * Feeds 16-bit mono PCM through Mp3RecordWriter and decodes the MP3 back with TestAudio.decodeMp3,
 * checking that length, pitch and level survive. It also checks that closing before any frame
 * still leaves a file and notifies the listener. monoInfo mounts storage first, because the
 * writer's output path is resolved under external storage.
 */
package com.zalbenor.voicechanger.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbenor.voicechanger.TestAudio;
import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Mp3RecordWriterTest {

    @Test
    public void monoToneRoundTripsThroughMp3() {
        AudioInfo info = monoInfo();
        byte[] pcm = TestAudio.tone(440, 1);
        Mp3RecordWriter writer = new Mp3RecordWriter();
        assertTrue(writer.open(info));
        // Frames of 2048 bytes, as the microphone sink hands them out.
        for (int off = 0; off < pcm.length; off += 2048) {
            DecodedFrame frame = new DecodedFrame();
            // One second of tone is 88200 bytes: 43 full frames plus a last one of 136 bytes.
            frame.data = Arrays.copyOfRange(pcm, off, Math.min(off + 2048, pcm.length));
            writer.write(info, frame);
        }
        writer.close();

        byte[] s = TestAudio.decodeMp3(writer.getPath());
        // The tolerance of 5000 bytes, 2500 samples or about 57 ms, covers the encoder's padding.
        assertEquals(pcm.length, s.length, 5000);
        assertEquals(440, TestAudio.frequency(s), 5);
        // The level survives: the samples' RMS is near the tone's 10000 / sqrt(2).
        double energy = 0;
        // Steps two bytes per sample over the middle half, summing s.length / 4 samples, the
        // divisor used below.
        for (int i = s.length / 4; i < 3 * s.length / 4; i += 2) {
            short v = (short) ((s[i] & 0xff) | (s[i + 1] << 8));
            energy += (double) v * v;
        }
        // A sine of amplitude 10000 has an RMS of about 7071, and it must come back within 1000.
        assertEquals(10000 / Math.sqrt(2), Math.sqrt(energy / (s.length / 4)), 1000);
    }

    @Test
    public void closingBeforeAnyFrameKeepsTheFileAndTellsTheListener() {
        AudioInfo info = monoInfo();
        Mp3RecordWriter writer = new Mp3RecordWriter();
        boolean[] told = new boolean[1];
        writer.setListener(w -> told[0] = true);
        assertTrue(writer.open(info));
        writer.close();
        assertTrue(told[0]);
        assertTrue(new File(writer.getPath()).exists());
    }

    /** Mounts storage and describes 16-bit mono at 44100 Hz. */
    private static AudioInfo monoInfo() {
        // Called only to mount storage; the resolved name is not used.
        TestAudio.storage("x");
        AudioInfo info = new AudioInfo();
        info.sampleRate = 44100;
        info.channelCount = 1;
        info.sixteenBit = true;
        return info;
    }
}
