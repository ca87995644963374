/*
 * Gives an echo by mixing each 16-bit little-endian frame half-and-half with earlier audio read
 * back from a ring buffer. prepare() empties the buffer. Each process() call stores the frame
 * before it is mixed, so the buffer keeps dry input, and once enough is stored it reads one
 * frame's length back to blend in. When less comes back, only the first recordSize/2 samples are
 * mixed.
 */
package com.zalbenor.voicechanger.engine;

import com.zalbenor.common.utils.RingBuffer;
import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 回声效果
 * <p>
 */

public class EchoEffect implements AudioEffect {
	private RingBuffer buffer = new RingBuffer(40000);
	private boolean active = false;
	private int delayMs = 0;

	public EchoEffect(int delayMs) {
		this.delayMs = delayMs;
	}

	@Override
	public void process(AudioInfo info, DecodedFrame frame) {
		if (frame.data.length == 0) {
			return;
		}
		int buffedSize = buffer.available(false);
		// Mixing starts only when the buffered amount exceeds delayMs times the channel count. For
		// example, a delayMs of 300 with 2 channels needs more than 600.
		if (buffedSize > delayMs * info.getChannelCount()) {
			byte[] bufferContent = new byte[frame.data.length];
			int recordSize = buffer.read(bufferContent, bufferContent.length);
			short[] oldContent = new short[frame.data.length / 2];
			// 16bit转成short
			ByteBuffer.wrap(bufferContent).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(oldContent);
			short[] content = new short[frame.data.length / 2];
			// 16bit转成short
			ByteBuffer.wrap(frame.data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(content);
			// 叠加两层声音
			for (int i = 0; i < recordSize / 2; i++) {
				// Equal weights keep the sum in 16-bit range: 1000 and 600 give 800.
				double mixed = content[i] * 0.50;
				mixed += oldContent[i] * 0.50;
				content[i] = (short) mixed;
				if (content[i] * mixed < 0) {
					content[i] = (short) (content[i] ^ 0x8000);// 反转最高位的符号位
				}
			}

			// 写入缓存
			buffer.write(frame.data, frame.data.length);
			// 写入声音内容
			ByteBuffer.wrap(frame.data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(content);
		} else {
			// 写入缓存，不经过处理
			buffer.write(frame.data, frame.data.length);
		}
	}

	@Override
	public boolean prepare(AudioInfo info) {
		// Each playback or export starts from an empty delay buffer.
		buffer.clear();
		active = false;
		return active;
	}

	@Override
	public void close() {
		active = false;
	}

}
