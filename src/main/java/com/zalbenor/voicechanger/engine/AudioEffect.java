package com.zalbenor.voicechanger.engine;

import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

/**
 * 声音效果
 * <p>
 * 
 * 使用方式：
 * >调用{@link #prepare(AudioInfo)}准备
 * >调用{@link #process(AudioInfo, DecodedFrame)}，处理每一帧音频数据
 * >每一帧数据处理完毕后更新{@link DecodedFrame#data}
 * >完成后调用{@link #close()}清理环境
 * 
 */
public interface AudioEffect {

	/**
	 * 处理一帧音频数据
	 * @param info 音频信息
	 * @param frame 帧数据
	 */
    void process(AudioInfo info, DecodedFrame frame);

	/**
	 * 准备处理
	 * @param info 音频信息
	 * @return 是否成功
	 */
    boolean prepare(AudioInfo info);

	/**
	 * 清理并结束当前处理
	 */
    void close();
}
