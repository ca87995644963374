package com.zalbenor.voicechanger.audio;

/**
 * 解码并将数据输出到音频设备的播放控制器
 * 
 * 可设置静音，静音时只解码不输出。
 * 
 *
 */
public class DevicePlayer implements PlaybackController{

	Decoder decoder = null;
	boolean playing = false;
	boolean started = false;
	Object lock = new Object();
	boolean paused = false;
	volatile boolean stopRequested = false;
	boolean muted = false;
	
	@Override
	public void setDecoder(Decoder decoder) {
		this.decoder = decoder;
	}
	
	/**
	 * 设置播放静音，但并不停止解码
	 */
	public void setMuted(boolean muted) {
		// The worker reads this for each frame, so a change applies from the next frame.
		this.muted = muted;
	}
	
	@Override
	public boolean isPaused() {
		return paused;
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public void pause() {
		// This has no effect before start() has set playing.
		if( playing ) {
			synchronized (lock) {
				paused = true;
			}
		}
	}

	@Override
	public void resume() {
		synchronized(lock) {
			paused = false;
			// A single notify is enough because only the worker waits on lock.
			lock.notify();
		}
	}
	
	private Thread worker = null;
	
	@Override
	public void stop() {
		// The flag is set first. Clearing paused then wakes a waiting worker, which sees the flag
		// and exits.
		stopRequested = true;
		synchronized (lock) {
			while( paused ) {
				paused = false;
				lock.notify();
			}
		}
		if( worker != null ) {
			try {
				// stop() returns only after the worker has ended and closed the output.
				worker.join();									
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void start() {
		// Set before the worker runs, so a stop that comes at once is not missed.
		stopRequested = false;
		playing = true;
		worker = new DeviceThread(this);
		worker.start();
	}

}
