/*
 * Long-press handler that switches the adapter into selection mode and marks the pressed entry as
 * selected, both on its own flag and in the adapter's selected set, then refreshes the buttons and
 * the list.
 */
package com.zalbenor.voicechanger;

import android.view.View;
import android.widget.AdapterView;

import com.zalbenor.voicechanger.FileListActivity.FileAdapter.FileEntry;

/**
 * 文件项长按事件处理程序
 * 
 * 当某个文件被长按之后，进入批量操作状态，且该文件被选中。
 * 
 *
 */
class FileItemLongClickListener implements AdapterView.OnItemLongClickListener{

	final FileListActivity activity;

	FileItemLongClickListener(FileListActivity fla){
		activity = fla;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		activity.adapter.setSelectionMode(true);
		FileEntry fe = (FileEntry)activity.adapter.getItem(position);
		// When getItem yields null, selection mode stays on but no entry is marked.
		if(fe != null) {
			fe.selected = true;
			activity.adapter.selected.add(fe);
			activity.updateButtons();
		}
		activity.adapter.notifyDataSetChanged();
		// Returning false leaves the long press unconsumed, so the list view may still deliver a
		// regular item click afterwards.
		return false;
	}

}
