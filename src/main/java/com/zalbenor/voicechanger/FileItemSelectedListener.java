/*
 * Item-selection handler: when the selection lands on an entry, it stops current playback, plays
 * that entry's file by absolute path, and highlights it.
 */
package com.zalbenor.voicechanger;

import android.view.View;
import android.widget.AdapterView;

import com.zalbenor.voicechanger.FileListActivity.FileAdapter.FileEntry;

/**
 * 列表被选中事件处理程序
 * 
 * 当某个文件被选中之后，停止当前播放并播放该条记录对应的文件。
 * 
 *
 */
class FileItemSelectedListener implements AdapterView.OnItemSelectedListener{

	final FileListActivity activity;

	FileItemSelectedListener(FileListActivity fla){
		activity = fla;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// play
		FileEntry fe = (FileEntry)activity.adapter.getItem(position);
		if(fe!=null) {
			activity.stopPlayback();
			activity.playFile(fe.file.getAbsolutePath());
			activity.adapter.setHighlighted(fe);
		}

	}
	/**
	 * Nothing happens when the selection disappears, so any highlight stays until something else
	 * clears it.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
