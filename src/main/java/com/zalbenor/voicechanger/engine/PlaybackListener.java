/*
 * Receives per-frame playback positions in microseconds and the end-of-stream notice.
 */
package com.zalbenor.voicechanger.engine;

/**
 * 播放事件监听。
 */

public interface PlaybackListener {
    void onFinished();
    void onPosition(long positionUs);
}
