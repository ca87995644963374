/*
 * Worker loop behind LoopPlayer: it runs the same decode-and-pause cycle but discards each frame,
 * sleeps 2 ms after a failed decode, and clears playing once stop ends it.
 */
package com.zalbenor.voicechanger.audio;

import com.zalbenor.voicechanger.decoder.DecodedFrame;

/**
 * 循环解码的工作线程
 * 
 * 每成功解码一帧后检查暂停状态，暂停时在lock上等待恢复。
 * 
 *
 */
class LoopThread extends Thread{

	final LoopPlayer player;
	
	LoopThread(LoopPlayer player){
		this.player = player;
	}
	
	@Override
	public void run() {
		DecodedFrame f = new DecodedFrame();
		while(!player.stopRequested) {
			if( player.decoder.decode(player.decoder.getStream(), f) ) {
				synchronized (player.lock) {
					while(player.paused)
						try {
							player.lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				}
			}else {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		player.playing = false;
	}

}
