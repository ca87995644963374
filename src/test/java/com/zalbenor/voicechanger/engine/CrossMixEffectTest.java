package com.zalbenor.voicechanger.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class CrossMixEffectTest {

	@Test
	public void loudInputClipsInsteadOfWrapping() {
		// 0.8 of 30000 plus 0.4 of the fed-back 30000 or more is past the 16-bit range.
		short[] in = new short[44100];
		Arrays.fill(in, (short) 30000);
		short[] out = PitchRangeTest.run(new CrossMixEffect(8_000), 44100, 1, in);
		for (short v : out) {
			assertTrue(v >= 24000);
		}
		assertEquals(Short.MAX_VALUE, out[out.length - 1]);
	}
}
