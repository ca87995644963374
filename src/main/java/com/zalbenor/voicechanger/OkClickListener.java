/*
 * On the OK button, calls the message dialog's confirm listener if one is set. Unlike the dismiss
 * button, it leaves the dialog open.
 */
package com.zalbenor.voicechanger;

import android.view.View;

class OkClickListener implements View.OnClickListener {

    final MessageDialog dialog;

    OkClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.onConfirm();
        }
    }
}
