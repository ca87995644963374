/*
 * Decodes the audio track of a file into PCM frames using a MediaExtractor for compressed samples
 * and a MediaCodec decoder. open picks the first track whose mime type starts with "audio/",
 * stores its rate, channel count and duration in the shared AudioInfo, and starts the codec.
 * readFrame then alternates between queuing input and draining output under codecLock, seekTo
 * repositions, and releaseDecode tears it down. A second codec/extractor pair is driven by the
 * InputFeeder thread and released by releaseFeed under that thread's monitor. readFrame returns
 * false until an open has succeeded.
 */
package com.zalbenor.voicechanger.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioDecoder {
	MediaCodec feedCodec = null;
	private MediaCodec      decodeCodec = null;
	MediaExtractor sourceExtractor = null;
	private MediaExtractor  extractor = null;
	private MediaFormat     inputFormat = null;
	private MediaFormat     outputFormat = null;
	private int             pendingIndex = -1;
	private int             audioTrackIndex = -1;
	/**
	 * Set by InputFeeder once sourceExtractor has no more samples; it ends the feeder's loop.
	 */
	boolean inputEnded = false;
	private boolean	flushing = false;
	private boolean inputEos = false;
	private boolean	outputEos = false;
	private int             pendingSeekUs = -1;
	private int             readCount = -1;
	private AudioInfo info = new AudioInfo();
	boolean feedRunning = false;
	/**
	 * Guards creating, using and releasing decodeCodec, so readFrame never works on a codec that
	 * releaseDecode is stopping.
	 */
	private Object codecLock = new Object();
	private Object          extractorLock = new Object();
	/**
	 * Besides being the feeder thread, its monitor is the lock and wait/notify channel shared by
	 * InputFeeder and releaseFeed.
	 */
	Thread                   feedThread = new InputFeeder(this);

	public void release() {
		releaseFeed();
		releaseDecode();
	}

    /**
     * Flushing drops queued input and pending output so no frames from the old position come out
     * after the seek; clearing both end flags lets readFrame continue after the stream had already
     * ended.
     */
    public void seekTo(long timeUs) {
        if (this.extractor != null) {
            if (this.decodeCodec != null) {
                this.decodeCodec.flush();
            }
            // The position lands on the nearest sync sample,
            // not exactly at timeUs.
            this.extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            this.inputEos = false;
            this.outputEos = false;
        }
    }

	/**
	 * Loops until a non-empty output buffer appears or the end is reached: each pass queues at
	 * most one input sample, then polls output without waiting. It returns true with frame holding
	 * a fresh copy, and false when there is no codec or the end flag has been seen.
	 */
	public boolean readFrame(DecodedFrame frame) {
		long sampleTime;
		int inputIndex;
        boolean sixteenBit;
        if (this.outputEos) {
            return false;
        }

		synchronized (this.codecLock) {
			if (this.decodeCodec == null) return false;
			while (!this.outputEos) {
				if (!this.inputEos) {
					// The timeout is in microseconds; if no input buffer frees up in time, this
					// pass only polls output.
					inputIndex = this.decodeCodec.dequeueInputBuffer(1000L);
					if (inputIndex >= 0) {
						ByteBuffer inputBuffer = this.decodeCodec.getInputBuffer(inputIndex);
						inputBuffer.clear();
						int readSampleData = this.extractor.readSampleData(inputBuffer, 0);
						if (readSampleData < 0) {
                            // A negative read means the track has no more samples; the empty
                            // buffer flagged end-of-stream makes the codec emit what it still
                            // holds and then flag its own end.
                            this.decodeCodec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            this.inputEos = true;
                        } else {
                            sampleTime = this.extractor.getSampleTime();
							this.decodeCodec.queueInputBuffer(inputIndex, 0, readSampleData, sampleTime, 0);
							// Advancing only after queuing makes the next pass read the following
							// sample.
							this.extractor.advance();
						}
					}
				}
				MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
				int outputIndex = this.decodeCodec.dequeueOutputBuffer(bufferInfo, 0L);
				if (outputIndex >= 0) {
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						this.outputEos = true;
					}
					if (bufferInfo.size != 0) {
						ByteBuffer outputBuffer = this.decodeCodec.getOutputBuffer(outputIndex);
						// Copied into a new array so the codec buffer can be handed back at once;
						// the frame owns its data.
						frame.data = new byte[bufferInfo.size];
                        outputBuffer.get(frame.data);
                        frame.size = bufferInfo.size;
						frame.timestampUs = bufferInfo.presentationTimeUs;
						outputBuffer.clear();
						this.decodeCodec.releaseOutputBuffer(outputIndex, false);
						return true;
					}
					// An empty buffer (such as the one carrying only the end flag) is handed back too.
					this.decodeCodec.releaseOutputBuffer(outputIndex, false);
				} else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// output format changed
					this.outputFormat = this.decodeCodec.getOutputFormat();
					// The decoded output format can differ from the container's track format, so
					// the shared info is overwritten with the decoder's values.
					this.info.channelCount = this.outputFormat.getInteger("channel-count");
					this.info.sampleRate = this.outputFormat.getInteger("sample-rate");

					// A missing "bit-width" key counts as 16-bit; a bit-width of 24, for example,
					// sets sixteenBit to false.
					if (!this.outputFormat.containsKey("bit-width") || this.outputFormat.getInteger("bit-width") == 16) {
						sixteenBit = true;
					}
					else sixteenBit = false;
					this.info.sixteenBit = sixteenBit;
				}
			}
			// Reached when the end flag comes on an empty buffer; if it came with data, that data
			// was returned and the next call stops at the check on top.
			return false;
		}
	}

	/**
	 * Returns true only when an audio track was found and its decoder started. The end flags and
	 * readCount are reset so a reopened decoder does not start out at the end.
	 */
	public boolean open(String path) {
		String mimeType = null;
		// What an earlier open left is released first.
		releaseDecode();
		try {
			this.extractor = new MediaExtractor();
			this.extractor.setDataSource(path);
			for (int i = 0; i < this.extractor.getTrackCount(); i++) {
				MediaFormat trackFormat = this.extractor.getTrackFormat(i);
				mimeType = trackFormat.getString("mime");
				// The break below stops at the first audio track, so later audio tracks are
				// ignored.
				if (mimeType.startsWith("audio/")) {
					this.outputFormat = trackFormat;
					this.audioTrackIndex = i;
					this.info.sampleRate = trackFormat.getInteger("sample-rate");
					this.info.channelCount = trackFormat.getInteger("channel-count");
					this.info.durationUs = trackFormat.getLong("durationUs");

					synchronized (this.codecLock) {
						this.decodeCodec = MediaCodec.createDecoderByType(mimeType);
						this.decodeCodec.configure(trackFormat, null, null, 0);
						// Selecting the track makes readSampleData return only this track's
						// samples.
						this.extractor.selectTrack(this.audioTrackIndex);
						this.decodeCodec.start();
						break;
					}
				}
			}
		} catch (IOException e) {
			// An IOException from setDataSource or createDecoderByType is only printed; the null
			// check below decides the result.
			e.printStackTrace();
		}
		if (this.decodeCodec == null) {
			// No audio track or unreadable: the extractor is released.
			releaseDecode();
			return false;
		}
		this.inputEos = false;
		this.outputEos = false;
		this.readCount = 0;
		
		return true;
	}

	/**
	 * Nulling both fields makes repeated calls harmless, which lets open call this first. The
	 * extractor is released outside codecLock.
	 */
	public void releaseDecode() {
		synchronized (this.codecLock) {
			if (this.decodeCodec != null) {
				this.decodeCodec.stop();
				this.decodeCodec.release();
				this.decodeCodec = null;
			}
		}
		if (this.extractor != null) {
			this.extractor.release();
			this.extractor = null;
		}
	}

	public void releaseFeed() {
		// The feeder's own lock: it stops, and uses neither the codec nor the extractor once
		// they are released.
		synchronized (this.feedThread) {
			this.feedRunning = false;
			if (this.feedCodec != null) {
				this.feedCodec.stop();
				this.feedCodec.release();
				this.feedCodec = null;
			}
			if (this.sourceExtractor != null) {
				this.sourceExtractor.release();
				this.sourceExtractor = null;
			}
			// Wakes a feeder blocked in wait so it sees feedRunning false and leaves its loop.
			this.feedThread.notify();
		}
	}

	/**
	 * The same instance each time; open and readFrame update it in place.
	 */
	public AudioInfo getInfo() {
		return this.info;
	}

	public boolean isDecoderOpen() {
		return this.decodeCodec != null;
	}
}
