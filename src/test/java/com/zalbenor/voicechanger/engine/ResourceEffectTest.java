package com.zalbenor.voicechanger.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbenor.voicechanger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceEffectTest {

	@Test
	public void mixesLoopedPlaceholderUnderVoice() {
		// The placeholder is a 0.5 s, 300 Hz tone at 22050 Hz mono; the voice is 2.5 s of stereo.
		short[] in = PitchRangeTest.tone(44100, 2, 440, 2.5);
		ResourceEffect effect = new ResourceEffect(R.raw.cowboy, RuntimeEnvironment.getApplication());
		short[] out = PitchRangeTest.run(effect, 44100, 2, in);
		assertEquals(in.length, out.length);
		short[] rest = new short[in.length];
		for (int i = 0; i < in.length; i++) {
			rest[i] = (short) (out[i] - in[i]);
		}
		assertEquals(300, PitchRangeTest.freq(rest, 44100, 2), 3);
		// Still there in the last 0.1 s, at 0.4 of the placeholder's 9830 peak.
		int peak = 0;
		for (int i = rest.length - 8820; i < rest.length; i++) {
			peak = Math.max(peak, Math.abs(rest[i]));
		}
		assertTrue(peak > 2000 && peak < 6000);
	}
}
