/*
 * Dialog that shows a file's name in an editable field and wires its save and delete buttons to
 * listener objects built with this dialog; it holds an OnRenameListener for rename and delete
 * callbacks. The caller sets file and the listener before showing it. onCreate inflates the layout
 * and finds the input, and onStart then fills that input. The dialog also registers an audio file
 * in the shared media store: buildMediaValues reads the duration with AudioDecoder and fills the
 * name, type, date, size and location columns, and insertMediaStore inserts that row and
 * broadcasts a media scan for the returned URI.
 */
package com.zalbenor.voicechanger;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;

import com.zalbenor.voicechanger.audio.AudioFile;
import com.zalbenor.voicechanger.decoder.AudioDecoder;

import java.io.File;

/**
 * 重命名对话框
 */
public class RenameDialog extends Dialog{

	EditText nameInput = null;
	/**
	 * Receives rename and delete results and is set through setListener.
	 */
	OnRenameListener listener;
	
	public interface OnRenameListener{
		void onRenamed(AudioFile oldFile, String newName);
		void onDeleted(AudioFile f);
	}
	
	/**
	 * Set this before the dialog is shown; onStart copies its file name into the input on every
	 * show.
	 */
	AudioFile file;
	
	public RenameDialog(Context context) {
		super(context);
	}

	public void setListener(OnRenameListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 将文件插入到媒体库中
	 * 
	 * @param path 文件路径
	 * @param title 未使用
	 */
	public void insertMediaStore(String path, String title){
		// If the path does not exist, nothing is inserted and no broadcast is sent.
		File file = new File(path);
		if(file.exists()){
			ContentResolver cr = getContext().getContentResolver();
			// One timestamp fills the taken, modified and added columns alike.
			long date = System.currentTimeMillis();
			ContentValues values = buildMediaValues(getContext(), file, date);
			Uri uri = cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(uri);
			//发送媒体扫描广播
			getContext().sendBroadcast(intent);
		}
	}
	
	/**
	 * 创建媒体库的文件描述
	 * 
	 * @param file 文件对象
	 * @param date 时间戳
	 * @return 文件描述对象，可用于插入媒体库中
	 */
    public static ContentValues buildMediaValues(Context context, File file, long date) {
        AudioDecoder decoder = new AudioDecoder();
        long duration = 0;
        // If the decoder cannot open the file, the duration stays 0 in the row.
        if( decoder.open(file.getAbsolutePath()) ) {
        	duration = decoder.getInfo().getDurationUs();
        	decoder.release();
        }
    	ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.AudioColumns.TITLE, file.getName());
        values.put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, file.getName());
        // The MIME type is fixed as audio/mpeg, whatever the file's extension.
        values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.DATE_TAKEN, date);
        values.put(MediaStore.Audio.AudioColumns.DATE_MODIFIED, date);
        values.put(MediaStore.Audio.AudioColumns.DATE_ADDED, date);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.Audio.AudioColumns.DATA, file.getAbsolutePath());
        } else {
            // From Android 10 the media store refuses _data: it places the file by folder and name.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, file.getParentFile().getName() + "/");
        }
        values.put(MediaStore.Audio.AudioColumns.SIZE, file.length());
        // getDurationUs is in microseconds and the column takes milliseconds, so 3,500,000 becomes
        // 3500.
        values.put(MediaStore.Audio.AudioColumns.DURATION, duration/1000);
        return values;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_rename);
		
		Button saveBtn = super.findViewById(R.id.save_button);
		Button deleteBtn = super.findViewById(R.id.delete_button);
		// nameInput must be found here because onStart reads it on every show.
		nameInput = super.findViewById(R.id.file_name_input);
		
		saveBtn.setOnClickListener(new SaveClickListener(this));
		deleteBtn.setOnClickListener(new DeleteClickListener(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// If no file is set, the name input keeps its text.
		if(file != null) {
			nameInput.setText(file.getFileName());
		}
	}
	
}
