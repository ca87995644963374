/*
 * Interface that pulls decoded frames from a stream; callers pass the stream from getStream back
 * into decode.
 */
package com.zalbenor.voicechanger.audio;

import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

/**
 * 音频数据解码接口
 * 
 *
 */
public interface Decoder {

	
	AudioInfo getStream();
	/**
	 * 从流中的当前位置开始读取一帧的数据并解码
	 * 
	 * @return 返回操作结果：成功为true，失败为false
	 */
	boolean decode(AudioInfo stream, DecodedFrame f);

}
