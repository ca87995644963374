package com.zalbenor.voicechanger.audio;

/**
 * 播放控制器
 * 
 * <p>在工作线程中解码并控制播放状态。
 * 
 */
public interface PlaybackController {
	
	/**
	 * Call this before start(); the worker threads use the decoder on every loop.
	 */
	void setDecoder(Decoder decoder);
	boolean isPaused();
	boolean isPlaying();
	
	/**
	 * 暂停播放
	 * 
	 * <p>暂停后还可以继续播放
	 * 
	 * @see {@link #resume}
	 */
	void pause();
	
	/**
	 * 恢复播放
	 * 
	 * <p>如果已经处于播放状态，则调用的时候程序不受影响。
	 */
	void resume();
	
	/**
	 * 停止播放
	 * 
	 * <p>但并不关闭文件，文件的关闭由文件播放的创建者决定。
	 * 
	 * @see {@link #start()}
	 */
	void stop();
	
	/**
	 * 开始播放
	 * 
	 * <p>该方法启动工作线程处理操作，调用后立即返回。
	 * 
	 */
	void start();
	
}
