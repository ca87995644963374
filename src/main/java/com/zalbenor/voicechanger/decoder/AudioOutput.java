package com.zalbenor.voicechanger.decoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/**
 * The device's audio: an AudioTrack for playback (configure, write) and an AudioRecord for
 * capture (open, read). close() releases both; either side may close while the other still
 * runs, so each side keeps its own lock and read/write after close return 0.
 * <p>
 * The last int of configure and open is a count of minimum buffers: the device buffer is the
 * platform's minimum buffer size times that count.
 */
public class AudioOutput {
    private static final AudioOutput instance = new AudioOutput();
    private final Object trackLock = new Object();
    private final Object recordLock = new Object();
    private AudioTrack track = null;
    private AudioRecord record = null;
    private int bufferSize = 0;

    public static AudioOutput getInstance() {
        return instance;
    }

    public void configure(int sampleRate, boolean sixteenBit, boolean stereo, int bufferCount) {
        int channel = stereo ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int encoding = sixteenBit ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        int size = AudioTrack.getMinBufferSize(sampleRate, channel, encoding) * bufferCount;
        synchronized (trackLock) {
            closeTrack();
            track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channel, encoding, size, AudioTrack.MODE_STREAM);
            track.play();
        }
    }

    /**
     * Blocks until data is queued; returns the bytes written, 0 when not configured.
     */
    public int write(byte[] data) {
        synchronized (trackLock) {
            return track == null ? 0 : track.write(data, 0, data.length);
        }
    }

    /**
     * Returns 0 when capture started, -1 when the device refuses the format or the microphone.
     */
    public int open(int sampleRate, boolean sixteenBit, boolean stereo, int bufferCount) {
        int channel = stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int encoding = sixteenBit ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        int min = AudioRecord.getMinBufferSize(sampleRate, channel, encoding);
        if (min <= 0) {
            return -1;
        }
        AudioRecord r = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channel, encoding, min * bufferCount);
        if (r.getState() != AudioRecord.STATE_INITIALIZED) {
            r.release();
            return -1;
        }
        r.startRecording();
        synchronized (recordLock) {
            closeRecord();
            record = r;
            bufferSize = min;
        }
        return 0;
    }

    /**
     * The minimum capture buffer in bytes, the size of one read; the device buffer holds
     * bufferCount of them so capture does not overrun between reads.
     */
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * Returns the bytes read, 0 when capture is closed or fails.
     */
    public int read(byte[] buffer, int len, boolean blocking) {
        synchronized (recordLock) {
            if (record == null) {
                return 0;
            }
            int n = record.read(buffer, 0, len, blocking ? AudioRecord.READ_BLOCKING : AudioRecord.READ_NON_BLOCKING);
            return Math.max(n, 0);
        }
    }

    public void close() {
        synchronized (trackLock) {
            closeTrack();
        }
        synchronized (recordLock) {
            closeRecord();
        }
    }

    private void closeTrack() {
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }

    private void closeRecord() {
        if (record != null) {
            record.stop();
            record.release();
            record = null;
        }
    }
}
