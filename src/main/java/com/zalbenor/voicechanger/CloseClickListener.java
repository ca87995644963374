/*
 * Close button handler that stops playback through the activity, then finishes the activity.
 */
package com.zalbenor.voicechanger;

import android.view.View;

/**
 * 关闭按钮点击事件处理
 * 
 *
 */
class CloseClickListener implements View.OnClickListener{

	final FileListActivity activity;
	
	CloseClickListener(FileListActivity fla){
		activity = fla;
	}
	
	@Override
	public void onClick(View v) {
		activity.stopPlayback();
		activity.finish();
	}

}
