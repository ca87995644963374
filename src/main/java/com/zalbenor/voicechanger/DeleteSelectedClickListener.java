/*
 * Button handler that forwards each click to the activity adapter's removeSelected method, where
 * the removal happens.
 */
package com.zalbenor.voicechanger;

import android.view.View;

/**
 * 按钮点击事件处理程序，移除列表中的选中项
 *
 */
class DeleteSelectedClickListener implements View.OnClickListener{
	final FileListActivity activity;
	
	DeleteSelectedClickListener(FileListActivity fla){
		activity = fla;
	}
	
	@Override
	public void onClick(View v) {
		activity.adapter.removeSelected();
	}

}
