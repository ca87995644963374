package com.zalbenor.voicechanger.audio;

import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

public interface AudioFile {

	/**
	 * Called once a file has finished loading, with that file.
	 */
	public interface Listener{
		public void onLoaded(AudioFile file);
	}
	/**
	 * 重置读取位置等到文件开始位置
	 */
	void reset();
	/**
	 * This returns nothing, so check isOpen() afterwards to learn whether it succeeded.
	 */
	void open(String path);
	boolean isOpen();
	boolean decode(AudioInfo info);
	boolean decode(AudioInfo info, DecodedFrame frame);
	void close();
	String getPath();
	String getFileName();

}
