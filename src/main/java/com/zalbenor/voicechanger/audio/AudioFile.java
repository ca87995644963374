package com.zalbenor.voicechanger.audio;

import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

public interface AudioFile {

	/**
	 * Called once a file has been written and closed, with that file.
	 */
	public interface Listener{
		public void onClosed(AudioFile file);
	}
	/**
	 * 删除文件
	 */
	void delete();
	/**
	 * Renames the file within its folder. This returns nothing, so check getPath() afterwards.
	 */
	void rename(String name);
	boolean isOpen();
	boolean open(AudioInfo info);
	boolean write(AudioInfo info, DecodedFrame frame);
	void close();
	String getPath();
	String getFileName();

}
