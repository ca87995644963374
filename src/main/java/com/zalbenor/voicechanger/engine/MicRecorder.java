/*
 * Captures audio read from AudioOutput into an 80000-byte ring buffer and can mirror each captured
 * chunk to an AudioFile. write(AudioInfo) opens the device, sizes the chunk buffer, opens the file
 * and posts a first kMsgResume to a new RecorderWorker. capture reads one chunk, stores and
 * mirrors it, then posts kMsgResume again. write(DecodedFrame) lets a consumer take up to 2048
 * buffered bytes, and close quits the worker before closing the device and the file.
 */
package com.zalbenor.voicechanger.engine;

import com.zalbenor.common.utils.RingBuffer;
import com.zalbenor.voicechanger.audio.AudioFile;
import com.zalbenor.voicechanger.audio.Sink;
import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.AudioOutput;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

public class MicRecorder implements Sink {
    private boolean recording = false;
    private RingBuffer ringBuffer = new RingBuffer(80000);
    private AudioFile handler = null;
    private MessageThread worker = null;
    private byte[] chunk = null;
    private AudioInfo frameInfo = null;
    private RecordParams recordParams = new RecordParams();

    public enum WorkType {
        kMsgPause,
        kMsgPauseDone,
        kMsgResume
    }

    public static class RecordParams extends MessageThread.Payload {
    }

    public void setHandler(AudioFile handler) {
        this.handler = handler;
    }

    public void capture(RecordParams params) {
        int result;
        // Nothing is stored when chunk is unset or the read returns zero or less; the next
        // kMsgResume is still posted.
        if (this.chunk != null && (result = AudioOutput.getInstance().read(this.chunk, this.chunk.length, true)) > 0) {
            this.ringBuffer.write(this.chunk, result);
            if (this.handler != null) {
                // The handler gets its own copy cut to the bytes read, since chunk is reused by
                // the next read.
                DecodedFrame entry = new DecodedFrame();
                entry.data = new byte[result];
                System.arraycopy(this.chunk, 0, entry.data, 0, result);
                this.handler.write(this.frameInfo, entry);
            }
        }
        try {
            this.worker.post(WorkType.kMsgResume.ordinal(), this.recordParams, false);
        } catch (InterruptedException e) {
        }
    }

    @Override // com.zalbenor.voicechanger.audio.Sink
    public boolean write(DecodedFrame frame) {
        // Takes the smaller of 2048 and what is buffered: 500 buffered bytes give a 500-byte
        // frame, and an empty buffer gives an empty array. It always reports true and leaves size
        // unchanged.
        frame.data = new byte[Math.min(2048, this.ringBuffer.available(false))];
        this.ringBuffer.read(frame.data, frame.data.length);
        return true;
    }

    @Override // com.zalbenor.voicechanger.audio.Sink
    public boolean write(AudioInfo stream) {
        // A return value of 0 counts as a successful open; anything else leaves recording false.
        if (AudioOutput.getInstance().open(stream.getSampleRate(), stream.isSixteenBit(), false, 5) == 0) {
            this.recording = true;
            this.frameInfo = stream;
            // Drops anything left from an earlier capture.
            this.ringBuffer.clear();
            // The device buffer size, doubled for stereo: a buffer size of 4096 with 2 channels
            // gives 8192 bytes.
            this.chunk = new byte[(AudioOutput.getInstance().getBufferSize() * (stream.getChannelCount() == 2 ? 2 : 1))];
            // The file is opened before the worker starts handing it captured frames.
            if (this.handler != null) {
                this.handler.open(stream);
            }
            this.worker = new RecorderWorker(this);
            try {
                this.worker.post(WorkType.kMsgResume.ordinal(), this.recordParams, false);
            } catch (InterruptedException e) {
            }
        } else {
            this.recording = false;
        }
        return this.recording;
    }

    @Override // com.zalbenor.voicechanger.audio.Sink
    public void close() {
        // Acts only after a successful open; the worker is quit before the device and file are
        // closed.
        if (this.recording) {
            try {
                this.worker.quit();
            } catch (InterruptedException e) {
            }
            AudioOutput.getInstance().close();
            if (this.handler != null) {
                this.handler.close();
            }
        }
    }

    @Override // com.zalbenor.voicechanger.audio.Sink
    public boolean isOpen() {
        return this.recording;
    }
}
