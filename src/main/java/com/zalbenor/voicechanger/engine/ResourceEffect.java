package com.zalbenor.voicechanger.engine;

import android.content.Context;

import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 背景声效果
 * <p>
 * Mixes a raw 16-bit PCM WAV resource under the voice at 0.4 of its level, looping it as long as
 * the voice lasts. The resource is read in prepare(), not before, since the context may not be
 * attached yet when this is built.
 */
public class ResourceEffect implements AudioEffect {
	private final int rawId;
	private final Context context;
	/** The resource at the stream's rate and channel count, interleaved; null if it could not be read. */
	private short[] sound;
	private int pos;

	public ResourceEffect(int rawId, Context context) {
		this.rawId = rawId;
		this.context = context;
	}

	@Override
	public synchronized boolean prepare(AudioInfo info) {
		pos = 0;
		sound = null;
		try (InputStream in = context.getResources().openRawResource(rawId)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				bytes.write(buf, 0, n);
			}
			sound = convert(ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN),
					info.getSampleRate(), Math.max(1, info.getChannelCount()));
		} catch (IOException e) {
			return false;
		}
		return sound != null;
	}

	@Override
	public synchronized void process(AudioInfo info, DecodedFrame frame) {
		if (sound == null) {
			return;
		}
		// 叠加背景声, clamped to 16 bits
		for (int i = 0; i + 1 < frame.data.length; i += 2) {
			int voice = (short) ((frame.data[i] & 0xff) | (frame.data[i + 1] << 8));
			int s = Math.max(-32768, Math.min(32767, voice + sound[pos] * 2 / 5));
			frame.data[i] = (byte) s;
			frame.data[i + 1] = (byte) (s >> 8);
			pos = (pos + 1) % sound.length;
		}
		frame.size = frame.data.length;
	}

	@Override
	public synchronized void close() {
		sound = null;
	}

	/**
	 * Reads the RIFF header (channels, sample rate, the "data" chunk) and converts the samples to
	 * the given rate and channel count by linear interpolation. Null if there is no data.
	 */
	private static short[] convert(ByteBuffer wav, int rate, int ch) {
		int srcCh = 1, srcRate = rate, at = 12;
		while (at + 8 <= wav.limit()) {
			String id = new String(wav.array(), at, 4);
			int size = wav.getInt(at + 4);
			at += 8;
			if (id.equals("fmt ")) {
				srcCh = wav.getShort(at + 2);
				srcRate = wav.getInt(at + 4);
			} else if (id.equals("data")) {
				int frames = Math.min(size, wav.limit() - at) / 2 / srcCh;
				int n = (int) ((long) frames * rate / srcRate);
				if (n == 0) {
					return null;
				}
				short[] out = new short[n * ch];
				for (int j = 0; j < n; j++) {
					double p = (double) j * srcRate / rate;
					int i = (int) p;
					int k = Math.min(i + 1, frames - 1);
					for (int c = 0; c < ch; c++) {
						out[j * ch + c] = (short) (sample(wav, at, srcCh, i, c, ch) * (1 - (p - i))
								+ sample(wav, at, srcCh, k, c, ch) * (p - i));
					}
				}
				return out;
			}
			at += size + (size & 1);
		}
		return null;
	}

	/** Source frame i for channel c: the same channel if the counts match, else the mean of all. */
	private static double sample(ByteBuffer wav, int data, int srcCh, int i, int c, int ch) {
		if (srcCh == ch) {
			return wav.getShort(data + (i * srcCh + c) * 2);
		}
		double sum = 0;
		for (int s = 0; s < srcCh; s++) {
			sum += wav.getShort(data + (i * srcCh + s) * 2);
		}
		return sum / srcCh;
	}
}
