/*
 * Share button handler that reads the adapter's selected set: a single entry is shared as one
 * file, several entries go to shareFiles together, and an empty set shows a no-file-selected
 * toast.
 */
package com.zalbenor.voicechanger;

import android.view.View;
import android.widget.Toast;

import com.zalbenor.voicechanger.FileListActivity.FileAdapter.FileEntry;

import java.util.Set;

class ShareClickListener implements View.OnClickListener{

	final FileListActivity activity;
	
	ShareClickListener(FileListActivity fla){
		activity = fla;
	}
	
	@Override
	public void onClick(View v) {
		Set<FileEntry> set = activity.adapter.getSelected();
		if(set.size() > 0) {
			if(set.size() == 1) {
				activity.shareFile(set.iterator().next().file);
			}else {
				activity.shareFiles(set);
			}
		}else {
			Toast.makeText(activity, activity.getString(R.string.no_file_selected), Toast.LENGTH_SHORT).show();
		}
	}

}
