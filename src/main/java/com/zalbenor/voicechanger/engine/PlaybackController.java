/*
 * Pulls frames from a Source, converts each one to the output format and hands it on, while an
 * audio-layer player drives playback through pause, resume, start and stop. setPlayer() and
 * setInputSource() must come before prepare(), which captures the source format that process()
 * needs. playFrom() gives the player the SourceAdapter built in the constructor as its decoder.
 * PlaybackState carries the position, seek and end flags shared between the control methods and
 * process().
 */
package com.zalbenor.voicechanger.engine;

import com.zalbenor.voicechanger.audio.Decoder;
import com.zalbenor.voicechanger.audio.Source;
import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

/**
 * 播放。
 * 从输入流读数据，经过处理，写入输出流。
 */
public class PlaybackController {
    static public class PlaybackState extends MessageThread.Payload {
        public long seekTarget = -1;

        /**
         * A pendingSeek of -1 means none. A new state holds 0, so its first process() seeks to 0
         * unless resetState() has run.
         */
        public long pendingSeek = 0;
        public long position = 0;
        public long lastPosition = 0;

        public boolean paused = false;
        public boolean ended = false;
    }

    public Source source = null;
    PlaybackState state = new PlaybackState();
    private PlaybackListener listener = null;

    private com.zalbenor.voicechanger.audio.PlaybackController player = null;
    private AudioInfo format = null;

    /**
     * 构造。创建向下游提供数据的输入源。
     */
    public PlaybackController() {
        inputSource = new SourceAdapter(this);
    }

    /**
     * 重采样。
     * @param in 待转换声音数据。
     * @param srcRate 待转换声音的采样率。
     * @param srcChannels 待转换声音的通道数。
     * @param dstRate 目的采样率。
     * @param dstChannels 目的通道数。
     * @param out 存放转换结果。若只是知道转换后的数据长度，可以为null。
     * @return 转换后的数据长度。
     */
    private int resample(DecodedFrame in, int srcRate, int srcChannels,
                         int dstRate, int dstChannels, DecodedFrame out) {
        // For each output frame, picks the source frame at the truncated scaled index, treating
        // samples as 2 bytes. Example, 4410 bytes of mono 44100 Hz to stereo 22050 Hz: the ratio
        // is 0.5, outLen 4410 rounds down to whole frames as 4408, and output frame n copies
        // source frame 2n into both channels.
        double sampleRatio = dstRate * 1.0 / srcRate;
        int outLen = (int)(in.data.length * sampleRatio * dstChannels / srcChannels);
        outLen = outLen / dstChannels / 2 * dstChannels * 2;
        if (out == null) {
            return outLen;
        }
        if (out.data == null || out.data.length != outLen) {
            out.data = new byte[outLen];
        }
        int srcFrames = in.data.length / 2 / srcChannels;
        int dstFrames = out.data.length / 2 / dstChannels;
        int srcFrameIdx = 0;
        for (int dstFrameIdx = 0; dstFrameIdx < dstFrames; ++dstFrameIdx) {
            // Find a frame position
            srcFrameIdx = (int)(dstFrameIdx / sampleRatio);

            // convert a frame
            for (int i = 0; i < dstChannels; ++i) {
                // i % srcChannels repeats mono into every output channel; stereo to mono keeps
                // only the first channel.
                int srcPos = (srcFrameIdx * srcChannels + (i % srcChannels)) * 2;
                int dstPos = (dstFrameIdx * dstChannels + i) * 2;
                // Writes that would read or write past either array are skipped.
                if (srcPos + 1 < in.data.length && dstPos + 1 < out.data.length) {
                    out.data[dstPos] = in.data[srcPos];
                    out.data[dstPos + 1] = in.data[srcPos + 1];
                }
            }
        }
        return outLen;
    }

    /**
     * 声音转换。格式相同时直接引用输入数据，否则重采样。
     * @param in 待转换声音数据。
     * @param outputFormat 输出格式。
     * @param out 存放转换后的声音数据。
     * @return 转换后的数据长度。
     */
    private int prepareOutput(PlaybackState state,
                               DecodedFrame in, AudioInfo outputFormat, DecodedFrame out) {
        int sampleRate = format.sampleRate;
        // Only channel count and sample rate are compared. When both match, out shares in's array
        // instead of copying it.
        if (format.channelCount == outputFormat.channelCount &&
                sampleRate == outputFormat.sampleRate) {
            out.data = in.data;
        } else {
            resample(in, sampleRate, format.channelCount,
                    outputFormat.sampleRate, outputFormat.channelCount, out);
        }

        out.timestampUs = in.timestampUs;

        return out.data.length;
    }

    /**
     * 读取一帧输入数据并转换为输出格式。
     * @return 输出数据的长度。
     */
    final synchronized int process(PlaybackState state, AudioInfo outputFormat,
                              DecodedFrame out) throws InterruptedException {
        int ret = 0;
        if (!state.ended) {
            DecodedFrame in = new DecodedFrame();
            // A queued seek is applied before the read, then cleared to -1.
            if (state.pendingSeek >= 0) {
                source.seek(state.pendingSeek);
                state.pendingSeek = -1;
            }

            // read input data
            if (source.read(in)) {
                // position follows the timestamp of every successful read, even one without data,
                // but onPosition() fires only when there is data.
                state.position = in.timestampUs;
                if (null != in.data) {
                    ret = prepareOutput(state, in, outputFormat, out);
                    if (listener != null) {
                        listener.onPosition(state.position);
                    }
                }
                if (state.paused) {
                    return ret;
                }
            } else {
                state.ended = true;
            }
        }

        // Once ended, every later call skips reading and reports onFinished() again.
        if (state.ended) {
            if (listener != null) {
                listener.onFinished();
            }
        }

        return ret;
    }

    private void resetState(PlaybackState state) {
        state.seekTarget = -1;
        state.position = 0;
        state.ended = false;
        state.paused = false;
        state.pendingSeek = -1;
        state.lastPosition = 0;
    }

    /**
     * Does nothing unless a source is set and its isOpen() returns true. The source is moved at
     * once and again by process().
     */
    public synchronized void seekTo(long positionUs) {
        if (null == source
                || ! source.isOpen() ) {
            return;
        }

        // Leaves the player paused; callers resume it, as playFrom() does.
        if (player.isPlaying() && ! player.isPaused()) {
            player.pause();
        }
        source.seek(positionUs);
        resetState(state);
        state.pendingSeek = positionUs;
    }

    /**
     * Handed to the player as its decoder by playFrom().
     */
    private Decoder inputSource = null;
    public void setPlayer(com.zalbenor.voicechanger.audio.PlaybackController player) {
        this.player = player;
    }
    public synchronized void setInputSource(Source source) {
        this.source = source;
    }
    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public synchronized boolean prepare() {
        this.format = source.getStream();
        return true;
    }

    public void playFrom(long positionUs) throws InterruptedException {
        // For a positive position, seekTo() moves the source now, and the resetState() below
        // clears its pendingSeek, so process() does not seek again. With 0 or less no seek is made
        // and playback continues from the source's current position.
        if (positionUs > 0) {
            seekTo(positionUs);
        }
        player.setDecoder(inputSource);
        resetState(state);
        if (player.isPaused()) {
            player.resume();
        } else {
            player.start();
        }
        resume();
    }

    public boolean isPaused() {
        // True only while the player is both playing and paused.
        return player.isPlaying() && player.isPaused();
    }
    public synchronized void restartAt(long positionUs)
            throws InterruptedException {
        if (! source.isOpen()) {
            return;
        }

        // Unlike seekTo(), this pauses whenever the player is not paused, even if it is not
        // playing, and it needs a source to be set.
        if (! player.isPaused()) {
            player.pause();
        }
        resetState(state);
        source.seek(positionUs);
        state.pendingSeek = positionUs;
    }

    public boolean isRunning() {
        return player.isPlaying();
    }
    public boolean isFinished() {
        return state.ended;
    }
    public void pause() throws InterruptedException {
        if (null != source
                && source.isOpen()
                && ! player.isPaused()) {
            player.pause();
        }
    }

    public void resume() throws InterruptedException {
        if (player.isPaused()) {
            player.resume();
        }
    }

    public synchronized void restart() throws InterruptedException {
        // seekTo() moves the source to 0, and the resetState() that follows drops its pendingSeek.
        seekTo(0);
        if (null != source && source.isOpen() ) {
            resetState(state);
            if (player.isPlaying() && player.isPaused()) {
                player.resume();
            } else {
                player.start();
            }
        }

        resume();
    }

    public void shutdown() throws InterruptedException {
        close();
    }

    /**
     * Player and source are left untouched when isOpen() returns false.
     */
    public void close() {
        if (null != source
                && source.isOpen() ) {
            if (null != player && player.isPlaying()) {
                player.stop();
            }

            source.close();
        }
    }
}
