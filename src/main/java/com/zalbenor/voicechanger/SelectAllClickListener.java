/*
 * Toggle handler that flips the select-all button's selected state, passes the new state to the
 * adapter's selectAll, and then refreshes the activity's buttons.
 */
package com.zalbenor.voicechanger;

import android.view.View;
import android.widget.Button;

/**
 * 全选/取消全选按钮点击事件处理
 * 
 *
 */
class SelectAllClickListener implements View.OnClickListener{

	final FileListActivity activity;
	
	SelectAllClickListener(FileListActivity fla){
		activity = fla;
	}
	
	@Override
	public void onClick(View v) {
		Button button = activity.selectAllButton;
		button.setSelected( !button.isSelected() );
		activity.adapter.selectAll(activity.selectAllButton.isSelected());
		activity.updateButtons();
	}

}
