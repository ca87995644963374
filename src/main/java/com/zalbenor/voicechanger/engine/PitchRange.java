package com.zalbenor.voicechanger.engine;

import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

import java.util.Arrays;

/**
 * 变调变速效果
 * <p>
 * Pitch in semitones shifts the voice and keeps its duration, tempo changes the speed and keeps
 * the pitch, rate changes both as a tape played faster. The constructor's second value is the
 * tempo. Each frame is resampled by 2^(pitch/12) * rate (linear interpolation), then
 * time-stretched by overlap-add at the offset that best matches the previous tail, so the length
 * scales by 1 / (tempo * rate). Settings outlive prepare() and close(), which reset only the
 * stream state. The output lags the input by about 60 ms and is empty until enough has come in.
 */
public class PitchRange implements AudioEffect {
	private volatile float pitch;
	private volatile float tempo;
	private volatile float rate = 1f;

	/** Channel count; sequence, overlap and seek lengths in sample frames. */
	private int ch = 1, seq, overlap, seek;
	/** Resampler input not yet used (rn frames) and the read position in it. */
	private float[] rin = new float[0];
	private int rn;
	private double pos;
	/** Stretcher input (sn frames), the fraction of a skip carried over, the previous tail. */
	private float[] sin = new float[0];
	private int sn;
	private double skipRest;
	private float[] mid = new float[0];

	public PitchRange(float pitch, float tempo) {
		this.pitch = pitch;
		this.tempo = tempo;
	}

	/** Semitones, -12..+12. */
	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	public void setTempo(float tempo) {
		this.tempo = tempo;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	@Override
	public synchronized boolean prepare(AudioInfo info) {
		ch = Math.max(1, info.getChannelCount());
		int sr = info.getSampleRate();
		seq = sr * 40 / 1000;
		overlap = sr * 10 / 1000;
		seek = sr * 15 / 1000;
		reset();
		return true;
	}

	@Override
	public synchronized void process(AudioInfo info, DecodedFrame frame) {
		double ratio = Math.pow(2, pitch / 12.0) * rate;
		double speed = tempo * rate / ratio;
		if (ratio == 1 && speed == 1) {
			// Neutral: the frame passes through and any half-done stream state is dropped.
			reset();
			return;
		}
		// 16bit转成float, appended to the resampler input
		int n = frame.data.length / 2 / ch;
		rin = grow(rin, (rn + n) * ch);
		for (int i = 0; i < n * ch; i++) {
			rin[rn * ch + i] = (short) ((frame.data[2 * i] & 0xff) | (frame.data[2 * i + 1] << 8));
		}
		rn += n;
		// 重采样 into the stretcher input
		sin = grow(sin, (sn + (int) ((rn - pos) / ratio) + 2) * ch);
		for (; (int) pos + 1 < rn; pos += ratio) {
			int i = (int) pos;
			float f = (float) (pos - i);
			for (int c = 0; c < ch; c++) {
				sin[sn * ch + c] = rin[i * ch + c] * (1 - f) + rin[(i + 1) * ch + c] * f;
			}
			sn++;
		}
		int used = Math.min((int) pos, rn);
		rn = drop(rin, rn, used);
		pos -= used;
		// 变速: each step outputs seq - overlap frames and skips speed times as many
		float[] out = new float[0];
		int on = 0;
		while (true) {
			double skip = speed * (seq - overlap) + skipRest;
			if (sn < Math.max(seek + seq, (int) skip)) {
				break;
			}
			int b = bestOffset() * ch;
			out = grow(out, (on + seq - overlap) * ch);
			int o = on * ch, ov = overlap * ch;
			for (int i = 0; i < ov; i++) {
				float w = (float) (i / ch) / overlap;
				out[o + i] = mid[i] * (1 - w) + sin[b + i] * w;
			}
			System.arraycopy(sin, b + ov, out, o + ov, (seq - 2 * overlap) * ch);
			System.arraycopy(sin, b + (seq - overlap) * ch, mid, 0, ov);
			on += seq - overlap;
			sn = drop(sin, sn, (int) skip);
			skipRest = skip - (int) skip;
		}
		frame.data = new byte[on * ch * 2];
		for (int i = 0; i < on * ch; i++) {
			int s = Math.max(-32768, Math.min(32767, Math.round(out[i])));
			frame.data[2 * i] = (byte) s;
			frame.data[2 * i + 1] = (byte) (s >> 8);
		}
		frame.size = frame.data.length;
	}

	@Override
	public synchronized void close() {
		reset();
	}

	/** Offset in [0, seek) where the stretcher input best continues the previous tail. */
	private int bestOffset() {
		int best = 0;
		double bestCorr = -Double.MAX_VALUE;
		for (int k = 0; k < seek; k++) {
			double corr = 0, norm = 1e-9;
			for (int i = 0; i < overlap; i++) {
				float m = 0, x = 0;
				for (int c = 0; c < ch; c++) {
					m += mid[i * ch + c];
					x += sin[(k + i) * ch + c];
				}
				corr += m * x;
				norm += x * x;
			}
			corr /= Math.sqrt(norm);
			if (corr > bestCorr) {
				bestCorr = corr;
				best = k;
			}
		}
		return best;
	}

	private void reset() {
		rn = 0;
		sn = 0;
		pos = 0;
		skipRest = 0;
		mid = new float[overlap * ch];
	}

	/** Removes the first k of n frames from a; returns the frames left. */
	private int drop(float[] a, int n, int k) {
		System.arraycopy(a, k * ch, a, 0, (n - k) * ch);
		return n - k;
	}

	private static float[] grow(float[] a, int need) {
		return need <= a.length ? a : Arrays.copyOf(a, Math.max(need, a.length * 2));
	}
}
