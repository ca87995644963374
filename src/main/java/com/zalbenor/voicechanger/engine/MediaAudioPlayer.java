/*
 * Wires a PlaybackController pipeline to an output player and an input source, and forwards the
 * pipeline's finish and position callbacks to an optional delegate. The input is a decoder-backed
 * source by default or the live source after setVoiceChange(true). open prepares it and creates a
 * PlayerWorker the first time, which later receives seek messages. Package methods let the sources
 * reach the attached Sink and AudioFile; readData, writeFrame, closeSource and closeSink do
 * nothing or return false when their target is null or not open. Playback calls go to the
 * pipeline, and the local paused flag only chooses which seek message is posted.
 */
package com.zalbenor.voicechanger.engine;

import com.zalbenor.voicechanger.audio.AudioFile;
import com.zalbenor.voicechanger.audio.DevicePlayer;
import com.zalbenor.voicechanger.audio.Sink;
import com.zalbenor.voicechanger.audio.Source;
import com.zalbenor.voicechanger.decoder.AudioDecoder;
import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

public class MediaAudioPlayer implements PlaybackListener {
    /**
     * Ordinals are posted to the worker as message codes, so reordering the constants changes the
     * codes.
     */
    public enum WorkType {
        kMsgSeek,
        kMsgSeekDone,
        kMsgPauseSeekResume
    }

    public static class SeekParams extends MessageThread.Payload {
        public long positionUs = 0;
    }
    private PlaybackListener delegate = null;
    private boolean opened = false;
    PlaybackController pipeline = null;
    /**
     * Used until setOutputPlayer replaces it.
     */
    private com.zalbenor.voicechanger.audio.PlaybackController outputPlayer = new DevicePlayer();
    private Sink source = null;
    private AudioFile sink = null;
    AudioEffect effect = null;
    AudioDecoder decoder = new AudioDecoder();
    private boolean paused = false;
    /**
     * Both sources get this player so they can call back into it.
     */
    private Source fileSource = new DecoderSource(this);
    private Source liveSource = new LiveSource(this);
    private MessageThread worker = null;
    private Source currentSource = null;
    /**
     * One shared instance: each seek overwrites positionUs before posting it.
     */
    private SeekParams seekRequest = new SeekParams();

    public MediaAudioPlayer() {
        this.currentSource = this.fileSource;
        this.pipeline = new PlaybackController();
        this.pipeline.setListener(this);
        this.pipeline.setPlayer(this.outputPlayer);
        this.pipeline.setInputSource(this.currentSource);
    }

    boolean readData(DecodedFrame entry) {
        return (this.source == null || !this.source.isOpen()) ? false : this.source.write(entry);
    }

    boolean openSource(AudioInfo stream) {
        return this.source != null && this.source.write(stream);
    }

    final boolean writeFrame(AudioInfo stream, DecodedFrame data) {
        return (this.sink == null || !this.sink.isOpen()) ? false : this.sink.write(stream, data);
    }

    void openSink(AudioInfo stream) {
        if (this.sink != null) {
            this.sink.open(stream);
        }
    }

    final void closeSource() {
        if (this.source != null && this.source.isOpen()) {
            this.source.close();
        }
    }

    final void closeSink() {
        if (this.sink != null && this.sink.isOpen()) {
            this.sink.close();
        }
    }

    @Override
    public void onFinished() {
        if (this.delegate != null) {
            this.delegate.onFinished();
        }
    }

    @Override
    public void onPosition(long position) {
        if (this.delegate != null) {
            this.delegate.onPosition(position);
        }
    }

    /**
     * The pipeline is switched first, then the field is kept in step with it.
     */
    public void setOutputPlayer(com.zalbenor.voicechanger.audio.PlaybackController player) {
        this.pipeline.setPlayer(player);
        this.outputPlayer = player;
    }

    public void setSource(Sink source) {
        this.source = source;
    }

    public void setSink(AudioFile sink) {
        this.sink = sink;
    }

    public void setDelegate(PlaybackListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Uses the same monitor as setVoiceChange, open and release.
     */
    public void setEffect(AudioEffect effect) {
        synchronized (this) {
            this.effect = effect;
        }
    }

    /**
     * Only swaps which source the pipeline pulls from; the new source is opened by the next open
     * call.
     */
    public synchronized void setVoiceChange(boolean voiceChange) {
        if (voiceChange) {
            this.currentSource = this.liveSource;
            this.pipeline.setInputSource(this.currentSource);
        } else {
            this.currentSource = this.fileSource;
            this.pipeline.setInputSource(this.currentSource);
        }
    }

    /**
     * Closes and reopens the current source, then prepares the pipeline. opened is false when the
     * source does not open, and a worker is created only while opened is true and none exists.
     */
    public synchronized boolean open(Source.Info info) {
        if (this.currentSource == null) {
            return false;
        }
        // Closing first means reopening the same source starts from a fresh state.
        this.currentSource.close();
        // Short-circuit: the pipeline is prepared only if the source opened.
        this.opened = this.currentSource.open(info) && this.pipeline.prepare();
        if (this.opened && this.worker == null) {
            this.worker = new PlayerWorker(this);
        }
        return this.opened;
    }

    /**
     * The worker is quit and dropped so a later open creates a new one.
     */
    public synchronized void release() throws InterruptedException {
        this.pipeline.shutdown();
        this.opened = false;
        if (this.worker != null) {
            this.worker.quit();
            this.worker = null;
        }
    }

    public void play(long positionUs) throws InterruptedException {
        this.paused = false;
        this.pipeline.playFrom(positionUs);
    }

    public Source getCurrentSource() {
        return this.currentSource;
    }

    /**
     * Paused posts kMsgSeek; playing posts kMsgPauseSeekResume, ordinal 2. Before the first
     * successful open there is no worker and the request is dropped.
     */
    public void seek(long positionUs) throws InterruptedException {
        this.seekRequest.positionUs = positionUs;
        if (this.worker != null) {
            this.worker.post((this.paused ? WorkType.kMsgSeek : WorkType.kMsgPauseSeekResume).ordinal(), this.seekRequest, true);
        }
    }

    public PlaybackListener getDelegate() {
        return this.delegate;
    }

    public AudioEffect getEffect() {
        return this.effect;
    }

    public boolean isOpen() {
        return this.opened;
    }

    /**
     * Asks the pipeline, not the local paused flag.
     */
    public boolean isPaused() {
        return this.pipeline.isPaused();
    }

    public boolean isRunning() {
        return this.pipeline.isRunning();
    }

    public boolean isFinished() {
        return this.pipeline.isFinished();
    }

    public void pause() throws InterruptedException {
        this.paused = true;
        this.pipeline.pause();
    }

    public void resume() throws InterruptedException {
        this.paused = false;
        this.pipeline.resume();
    }

    public void restart() throws InterruptedException {
        this.paused = false;
        this.pipeline.restart();
    }

    /**
     * Unlike release, this keeps opened and the worker.
     */
    public void stop() throws InterruptedException {
        this.pipeline.shutdown();
    }
}
