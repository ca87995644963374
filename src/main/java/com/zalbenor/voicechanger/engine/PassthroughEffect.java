/*
 * Leaves every frame unchanged; prepare() and close() only set the active flag, and prepare()
 * always reports success. All three methods lock on the instance.
 */
package com.zalbenor.voicechanger.engine;

import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

/**
 * 透传效果
 * <p>
 */

public class PassthroughEffect implements AudioEffect {

	boolean active = false;

	@Override
	public synchronized void process(AudioInfo info, DecodedFrame frame) {
	}

	@Override
	public synchronized boolean prepare(AudioInfo info) {
		active = true;
		return true;
	}

	@Override
	public synchronized void close() {
		active = false;
	}

}
