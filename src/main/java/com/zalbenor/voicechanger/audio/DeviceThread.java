/*
 * Worker loop behind DevicePlayer that decodes frame by frame until stop is requested. While
 * paused it waits on the player's lock, and unless muted it writes each frame to the shared
 * AudioOutput.
 */
package com.zalbenor.voicechanger.audio;

import com.zalbenor.voicechanger.decoder.AudioOutput;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

class DeviceThread extends Thread{

	final DevicePlayer player;
	
	DeviceThread(DevicePlayer player){
		super();
		this.player = player;
	}
	
	@Override
	public void run() {
		DecodedFrame f = new DecodedFrame();
		while(!player.stopRequested) {
			if(player.decoder.decode(player.decoder.getStream(), f)) {
				synchronized (player.lock) {
					while(player.paused)
						try {
							player.lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				}
				if(!player.muted) {
					if(!player.started) {
						// Output is set up on the first unmuted frame from the stream's rate,
						// sample width and stereo flag, and started stops it being redone.
						AudioOutput.getInstance().configure(
								player.decoder.getStream().getSampleRate(), 
								player.decoder.getStream().isSixteenBit(), 
								player.decoder.getStream().channelCount==2,
								2);
						player.started = true;
					}
					AudioOutput.getInstance().write(f.data);
				}
			}else {
				try {
					// A failed decode backs off for 2 ms instead of spinning.
					Thread.sleep(2);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		// The output is closed only if it was set up.
		if(player.started) {
			AudioOutput.getInstance().close();
			player.started = false;
		}
		player.playing = false;
	}
	
}
