package com.zalbenor.voicechanger.decoder;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Feeds samples from sourceExtractor into feedCodec until input ends or feedRunning is cleared.
 */
class InputFeeder extends Thread {
    final AudioDecoder self;

    InputFeeder(AudioDecoder audioDecoder) {
        this.self = audioDecoder;
    }

    @Override
    public void run() {
        // Set here so the loop runs; clearing it from outside stops the feed after the current
        // pass.
        this.self.feedRunning = true;
        if (this.self.feedCodec != null) {
            while (!this.self.inputEnded && this.self.feedRunning) {
                synchronized (this.self.feedThread) {
                    // releaseFeed may have run while this pass waited for the lock.
                    if (!this.self.feedRunning) break;
                    // Waits up to 1 ms (the timeout is in microseconds) for a free input buffer.
                    int inputBufferIndex = this.self.feedCodec.dequeueInputBuffer(1000L);
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = this.self.feedCodec.getInputBuffer(inputBufferIndex);
                        inputBuffer.clear();
                        int readSampleData = this.self.sourceExtractor.readSampleData(inputBuffer, 0);
                        if (readSampleData < 0) {
                            // An empty buffer carries the end-of-stream flag.
                            this.self.feedCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            this.self.inputEnded = true;
                        } else {
                            long sampleTime = this.self.sourceExtractor.getSampleTime();
                            this.self.feedCodec.queueInputBuffer(inputBufferIndex, 0, readSampleData, sampleTime, 0);
                            this.self.sourceExtractor.advance();
                        }
                        this.self.feedThread.notify();
                    } else {
                        // No input buffer was free, so block until another holder of the
                        // feedThread monitor calls notify.
                        try {
                            this.self.feedThread.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        this.self.feedRunning = false;
    }
}
