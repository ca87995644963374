/*
 * Runs seek requests for a MediaAudioPlayer on the worker thread. msgWhat is a WorkType ordinal
 * and the payload must be SeekParams. When the source is open, kMsgSeek leaves playback paused
 * after restartAt(), while kMsgPauseSeekResume resumes it.
 */
package com.zalbenor.voicechanger.engine;

/**
 * 后台工作线程。
 */

class PlayerWorker extends MessageThread {
    final MediaAudioPlayer player;

    PlayerWorker(MediaAudioPlayer player) {
        this.player = player;
    }

    @Override
    public void handleMessage(int msgWhat, Payload object) throws InterruptedException {
        MediaAudioPlayer.SeekParams params = (MediaAudioPlayer.SeekParams) object;
        MediaAudioPlayer.WorkType msgType = MediaAudioPlayer.WorkType.values()[msgWhat];
        switch (msgType) {
            case kMsgSeek:
                player.pipeline.restartAt(params.positionUs);
                break;
            case kMsgPauseSeekResume:
                player.pipeline.pause();
                player.pipeline.restartAt(params.positionUs);
                player.pipeline.resume();
                break;
        }
    }
}
