package com.zalbenor.voicechanger.audio;

/**
 * 在工作线程中循环解码的PlaybackController
 * 
 * 解码后的数据不输出到音频设备。
 * 
 *
 */
public class LoopPlayer implements PlaybackController{

	Decoder decoder = null;
	boolean playing = false;
	Object lock = new Object();
	boolean paused = false;
	volatile boolean stopRequested = false;
	
	@Override
	public void setDecoder(Decoder decoder) {
		this.decoder = decoder;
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
				// stop() returns only after the worker has ended.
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
		worker = new LoopThread(this);
		worker.start();
	}

}
