package com.zalbenor.voicechanger;

import com.zalbenor.voicechanger.engine.PlaybackListener;

/** The file list's playback listener: clears the played row's highlight when the file ends. */
class FilePlaybackListener implements PlaybackListener {

	final FileListActivity activity;

	FilePlaybackListener(FileListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFinished() {
		// Posted so the list changes on the UI thread.
		activity.gridView.post(new ClearHighlightRunnable(this));
	}

	@Override
	public void onPosition(long positionUs) {
	}
}
