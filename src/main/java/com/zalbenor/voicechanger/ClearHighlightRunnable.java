package com.zalbenor.voicechanger;

/**
 * 清除列表中的高亮项
 * 
 *
 */
class ClearHighlightRunnable implements Runnable{
	
	final FilePlaybackListener host;
	
	ClearHighlightRunnable(FilePlaybackListener holder){
		host = holder;
	}

	@Override
	public void run() {
		// Skipped once another file plays: a clear posted before its tap must not take its
		// highlight (isFinished() reports the pipeline's end).
		if (host.activity.audioPlayer.isFinished())
			host.activity.adapter.setHighlighted(null);
	}

}
