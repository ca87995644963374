/*
 * Streams interleaved 16-bit tones through PitchRange and checks that its first argument shifts
 * pitch in semitones while keeping length, and that its second changes length by 1 / tempo while
 * keeping pitch. run and freq are package-visible so other engine tests, such as
 * CrossMixEffectTest, can reuse them. run expects process to leave frame.size equal to the data
 * array's length.
 */
package com.zalbenor.voicechanger.engine;

import static org.junit.Assert.assertEquals;

import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

import java.util.Arrays;

import org.junit.Test;

public class PitchRangeTest {

	@Test
	public void presetsShiftPitchAndKeepLength() {
		short[] in = tone(44100, 2, 440, 3);
		short[] up = run(new PitchRange(9.0f, 1.0f), 44100, 2, in);
		// Nine semitones up: 440 times 2^(9/12) is about 740 Hz; six down gives about 311 Hz.
		assertEquals(440 * Math.pow(2, 9 / 12.0), freq(up, 44100, 2), 8);
		assertEquals(in.length, up.length, in.length * 0.05);
		short[] down = run(new PitchRange(-6.0f, 1.0f), 44100, 2, in);
		assertEquals(440 * Math.pow(2, -6 / 12.0), freq(down, 44100, 2), 4);
		assertEquals(in.length, down.length, in.length * 0.05);
	}

	@Test
	public void fastAndSlowChangeLengthAndKeepPitch() {
		short[] in = tone(22050, 1, 440, 4);
		for (float tempo : new float[] {1.8f, 0.8f}) {
			short[] out = run(new PitchRange(0.0f, tempo), 22050, 1, in);
			// Four seconds at 22050 Hz is 88200 samples: tempo 1.8 gives about 49000 and tempo 0.8
			// about 110250, each within 4%.
			assertEquals(in.length / tempo, out.length, in.length / tempo * 0.04);
			assertEquals(440, freq(out, 22050, 1), 5);
		}
	}

	/** A sine at amplitude 10000 in every channel, interleaved. */
	static short[] tone(int rate, int ch, double hz, double seconds) {
		short[] s = new short[(int) (rate * seconds) * ch];
		for (int i = 0; i < s.length; i++) {
			// i / ch gives every channel of a frame the same time index, so all channels carry the
			// same sample.
			s[i] = (short) (10000 * Math.sin(2 * Math.PI * hz * (i / ch) / rate));
		}
		return s;
	}

	/** Streams the samples through the effect in 4 KB frames and returns what comes out. */
	static short[] run(AudioEffect effect, int rate, int ch, short[] in) {
		AudioInfo info = new AudioInfo();
		info.sampleRate = rate;
		info.channelCount = ch;
		info.sixteenBit = true;
		effect.prepare(info);
		short[] out = new short[0];
		// The offset steps by 2048 shorts, or 4096 bytes per frame, and the last frame is shorter.
		for (int off = 0; off < in.length; off += 2048) {
			DecodedFrame frame = new DecodedFrame();
			frame.data = new byte[Math.min(2048, in.length - off) * 2];
			frame.size = frame.data.length;
			for (int i = 0; i < frame.size / 2; i++) {
				frame.data[2 * i] = (byte) in[off + i];
				frame.data[2 * i + 1] = (byte) (in[off + i] >> 8);
			}
			effect.process(info, frame);
			// The effect may replace the data array, but size must match its length, because the
			// copy below reads size bytes.
			assertEquals(frame.data.length, frame.size);
			int n = out.length;
			out = Arrays.copyOf(out, n + frame.size / 2);
			for (int i = 0; i < frame.size / 2; i++) {
				// Little-endian rebuild: the low byte is masked to stop sign extension, while the
				// high byte keeps the sign.
				out[n + i] = (short) ((frame.data[2 * i] & 0xff) | (frame.data[2 * i + 1] << 8));
			}
		}
		effect.close();
		return out;
	}

	/** Frequency of channel 0 over the middle half, by counting zero crossings. */
	static double freq(short[] s, int rate, int ch) {
		int n = s.length / ch, crossings = 0;
		for (int i = n / 4 + 1; i < 3 * n / 4; i++) {
			if ((s[(i - 1) * ch] < 0) != (s[i * ch] < 0)) {
				crossings++;
			}
		}
		// There are two zero crossings per cycle over n / 2 samples: a 440 Hz tone over 44100
		// samples gives 880 crossings, and 880 / 2 × 44100 / 44100 returns 440.
		return crossings / 2.0 * rate / (n / 2);
	}
}
