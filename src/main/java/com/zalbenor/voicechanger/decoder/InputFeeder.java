/*
 * Background thread that pushes compressed samples from the decoder's sourceExtractor into its
 * feedCodec until the source runs out or releaseFeed stops it. Each pass holds the feedThread
 * monitor, which releaseFeed also takes before releasing, so the codec and extractor are not
 * released in the middle of a pass. When no input buffer frees up within 1000 microseconds the
 * thread waits on that monitor until notified.
 */
package com.zalbenor.voicechanger.decoder;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

class InputFeeder extends Thread {
    final AudioDecoder decoder;

    InputFeeder(AudioDecoder audioDecoder) {
        this.decoder = audioDecoder;
    }

    @Override
    public void run() {
        this.decoder.feedRunning = true;
        // With no feedCodec at start the loop is skipped and the thread ends at once.
        if (this.decoder.feedCodec != null) {
            while (!this.decoder.inputEnded && this.decoder.feedRunning) {
                synchronized (this.decoder.feedThread) {
                    // releaseFeed may have run while this pass waited for the lock.
                    if (!this.decoder.feedRunning) break;
                    int inputBufferIndex = this.decoder.feedCodec.dequeueInputBuffer(1000L);
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = this.decoder.feedCodec.getInputBuffer(inputBufferIndex);
                        inputBuffer.clear();
                        int readSampleData = this.decoder.sourceExtractor.readSampleData(inputBuffer, 0);
                        if (readSampleData < 0) {
                            // An empty buffer carries the end-of-stream flag.
                            this.decoder.feedCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            this.decoder.inputEnded = true;
                        } else {
                            long sampleTime = this.decoder.sourceExtractor.getSampleTime();
                            this.decoder.feedCodec.queueInputBuffer(inputBufferIndex, 0, readSampleData, sampleTime, 0);
                            this.decoder.sourceExtractor.advance();
                        }
                        // Wakes any thread waiting on the shared monitor after each queued buffer.
                        this.decoder.feedThread.notify();
                    } else {
                        try {
                            // wait gives up the monitor, so releaseFeed can run; after waking, the
                            // loop checks feedRunning again.
                            this.decoder.feedThread.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Cleared on every way out, so feedRunning reads false once the thread is done.
        this.decoder.feedRunning = false;
    }
}
