package com.zalbenor.voicechanger;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {

    final RenameDialog dialog;

    DeleteClickListener(RenameDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // With no listener the dialog just closes and the file is not deleted.
        if (dialog.listener != null) {
            dialog.listener.onDeleted(dialog.file);
        }
        dialog.dismiss();
    }
}
