/*
 * Closes the message dialog when its dismiss button is clicked, without calling the confirm
 * listener.
 */
package com.zalbenor.voicechanger;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final MessageDialog dialog;

    DismissClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }
}
