package com.zalbenor.voicechanger.audio;

import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

/**
 * 音频数据输入接口
 * 
 *
 */
public interface Source {
	
	/**
	 * 音频文件信息
	 * 
	 *
	 */
	public static class Info {
		
		/**
		 * The file path passed to open() through this holder. It is null until setPath is called.
		 */
		private String path;
		
		public String getPath() {
			return path;
		}

		/**
		 * Set this before passing the Info to open().
		 */
		public void setPath(String path) {
			this.path = path;
		}

	}

	/**
	 * 解码后帧的输入流信息
	 */
	AudioInfo getStream();
	
	/**
	 * 定位到指定的时间点
	 * 
	 * @param position 时间点
	 */
	void seek(long position);
	
	/**
	 * 打开指定的音频文件，准备读取
	 * 
	 * @param info 文件路径等信息
	 * @return 返回操作结果：成功为true，失败为false
	 */
	boolean open(Info info);
	
	/**
	 * 读取音频帧数据
	 * 
	 * @param f
	 * @return 是否读取成功
	 */
	boolean read(DecodedFrame f);
	
	/**
	 * 音频文件已打开、可以读取时返回true，否则返回false。
	 * 
	 * @return 是否已打开
	 */
	boolean isOpen();
	
	/**
	 * 关闭输入流
	 */
	void close();
	
}
