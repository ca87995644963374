/*
 * Passes the typed name to the rename listener, then registers the file with the media store. With
 * no listener neither step happens, but the dialog still closes.
 */
package com.zalbenor.voicechanger;

import android.view.View;

class SaveClickListener implements View.OnClickListener {

    final RenameDialog dialog;

    SaveClickListener(RenameDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.onRenamed(dialog.file, dialog.nameInput.getText().toString());
            dialog.insertMediaStore(dialog.file.getPath(), dialog.file.getFileName());
        }
        dialog.dismiss();
    }
}
