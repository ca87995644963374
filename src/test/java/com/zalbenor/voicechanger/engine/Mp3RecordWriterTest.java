package com.zalbenor.voicechanger.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

import de.sciss.jump3r.lowlevel.LameDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Mp3RecordWriterTest {

    @Test
    public void monoToneRoundTripsThroughMp3() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AudioInfo info = new AudioInfo();
        info.sampleRate = 44100;
        info.channelCount = 1;
        info.sixteenBit = true;
        ByteBuffer pcm = ByteBuffer.allocate(88200).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 44100; i++) {
            pcm.putShort((short) (10000 * Math.sin(2 * Math.PI * 440 * i / 44100)));
        }
        Mp3RecordWriter writer = new Mp3RecordWriter();
        assertTrue(writer.decode(info));
        // Frames of 2048 bytes, as the microphone sink hands them out.
        for (int off = 0; off < 88200; off += 2048) {
            DecodedFrame frame = new DecodedFrame();
            frame.data = Arrays.copyOfRange(pcm.array(), off, Math.min(off + 2048, 88200));
            writer.decode(info, frame);
        }
        writer.close();

        // The decoder fills the array one frame per call and reports no count: a sentinel marks
        // what it did not write (0x7f7f is louder than the tone).
        LameDecoder decoder = new LameDecoder(writer.getPath());
        ByteBuffer frame = ByteBuffer.allocate(4608);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n;
        do {
            byte[] a = frame.array();
            Arrays.fill(a, (byte) 0x7f);
            decoder.decode(frame, true);
            for (n = 0; n < a.length && (a[n] != 0x7f || a[n + 1] != 0x7f); n += 2) {
            }
            out.write(a, 0, n);
        } while (n > 0);
        decoder.close();
        new File(writer.getPath()).delete();

        short[] s = new short[out.size() / 2];
        ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        assertEquals(44100, s.length, 2500);
        // Frequency and level over the middle 0.8 s, away from the edges.
        int crossings = 0;
        double energy = 0;
        for (int i = 4410; i < 39690; i++) {
            if (s[i - 1] < 0 && s[i] >= 0) {
                crossings++;
            }
            energy += (double) s[i] * s[i];
        }
        assertEquals(440, crossings / 0.8, 5);
        assertEquals(10000 / Math.sqrt(2), Math.sqrt(energy / 35280), 1000);
    }
}
