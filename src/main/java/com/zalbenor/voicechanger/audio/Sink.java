package com.zalbenor.voicechanger.audio;

import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

/**
 * 音频输出接口
 * 
 *
 */
public interface Sink {

	/**
	 * 将指定的Frame数据写入到输出流的位置 
	 * 
	 * @param f 需要写入到输出流的帧数据
	 * @return 返回操作结果：成功为true，失败为false
	 */
	boolean write(DecodedFrame f);
	
	/**
	 * 利用指定的流信息配置音频输出流
	 * 
	 * @param info 音频流信息
	 * @return 返回设置的结果，成功为true，否则false
	 */
	boolean write(AudioInfo info);
	
	/**
	 * Check this before writing frames. Frame writes need a stream first configured through
	 * write(AudioInfo).
	 */
	boolean isOpen();
	
	/**
	 * 关闭输出流，释放所有资源
	 */
	void close();
}
