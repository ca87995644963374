package com.zalbenor.voicechanger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;

import com.zalbenor.voicechanger.engine.Mp3RecordWriter;

import de.sciss.jump3r.lowlevel.LameDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/** The host's side of the audio jobs: tones, files the host decodes, the device, waiting. */
public final class TestAudio {
	public static final int RATE = 44100;

	/** Mounts external storage and returns the path of a name in VoiceChanger/. */
	public static String storage(String name) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Mp3RecordWriter.resolveOutputFile(name);
	}

	/** A 16-bit mono sine at amplitude 10000. */
	public static byte[] tone(double hz, double seconds) {
		byte[] b = new byte[(int) (RATE * seconds) * 2];
		for (int i = 0; i < b.length / 2; i++) {
			int s = (int) (10000 * Math.sin(2 * Math.PI * hz * i / RATE));
			b[2 * i] = (byte) s;
			b[2 * i + 1] = (byte) (s >> 8);
		}
		return b;
	}

	/** Writes a file the host's extractor and decoder read back as the given mono PCM. */
	public static String registerFile(String path, byte[] pcm) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(pcm, 0, 100);
		}
		MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", RATE, 1);
		format.setLong(MediaFormat.KEY_DURATION, pcm.length / 2 * 1000000L / RATE);
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, pcm);
		ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
		return path;
	}

	/** Everything the app writes to an AudioTrack from now on, taken in real time as a device does. */
	public static ByteArrayOutputStream played() {
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (played) {
				played.write(data, 0, data.length);
			}
			sleep(data.length / 2);
		});
		return played;
	}

	/**
	 * A microphone that hears a sine at hz, delivered in real time; returns the count of samples
	 * it has given (the host may start capture late, so a recording's length is told by it).
	 */
	public static AtomicLong microphone(double hz) {
		AtomicLong n = new AtomicLong();
		ShadowAudioRecord.AudioRecordSource mic = new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
				for (int i = 0; i < size / 2; i++) {
					int s = (int) (10000 * Math.sin(2 * Math.PI * hz * n.getAndIncrement() / RATE));
					data[off + 2 * i] = (byte) s;
					data[off + 2 * i + 1] = (byte) (s >> 8);
				}
				sleep(size / 2);
				return size / 2 * 2;
			}
		};
		ShadowAudioRecord.setSourceProvider(r -> mic);
		return n;
	}

	private static void sleep(int samples) {
		try {
			Thread.sleep(samples * 1000L / RATE);
		} catch (InterruptedException e) {
		}
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Frequency of 16-bit mono PCM over its middle half, by zero crossings. */
	public static double frequency(byte[] pcm) {
		int n = pcm.length / 2, crossings = 0;
		for (int i = n / 4 + 1; i < 3 * n / 4; i++) {
			if ((pcm[2 * i - 1] < 0) != (pcm[2 * i + 1] < 0)) {
				crossings++;
			}
		}
		return crossings / 2.0 * RATE / (n / 2);
	}

	/** Decodes an MP3 file back to 16-bit PCM. */
	public static byte[] decodeMp3(String path) {
		// The decoder fills the array one frame per call and reports no count: a filler louder than
		// any tone here marks what it did not write.
		LameDecoder decoder = new LameDecoder(path);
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
		return out.toByteArray();
	}
}
