package com.zalbenor.voicechanger;

import com.zalbenor.voicechanger.audio.AudioFile;

/** Shows the message dialog offering to share the audio file. */
class ShowShareDialogRunnable implements Runnable {

    final RecordingFinishedListener holder;
    final AudioFile item;

    ShowShareDialogRunnable(RecordingFinishedListener holder, AudioFile item) {
        this.holder = holder;
        this.item = item;
    }

    /** Shows the "share the file?" dialog on the main thread. */
    @Override
    public void run() {
        // The message is the share_file string followed directly by the file name, with no
        // separator.
        holder.activity.messageDialog.setMessage(
                holder.activity.getResources().getString(R.string.share_file) + item.getFileName());
        // Message and listener are set before show(). The listener is replaced on every run, so
        // confirming acts on the latest file.
        holder.activity.messageDialog.setListener(new ShareConfirmListener(this));
        holder.activity.messageDialog.show();
        // The rename dialog opens over the share prompt, on the same file.
        holder.activity.renameDialog.file = item;
        holder.activity.renameDialog.show();
    }
}
