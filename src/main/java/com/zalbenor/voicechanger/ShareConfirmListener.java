package com.zalbenor.voicechanger;

import java.io.File;

/** Shares the audio file when the user confirms the message dialog. */
class ShareConfirmListener implements MessageDialog.ConfirmListener {

    final ShowShareDialogRunnable holder;

    ShareConfirmListener(ShowShareDialogRunnable holder) {
        this.holder = holder;
    }

    /** Shares the audio file. */
    @Override
    public void onConfirm() {
        // Confirming shares the file of the captured item, the same one named in the dialog
        // message.
        holder.holder.activity.shareAudioFile(new File(holder.item.getPath()));
    }
}
