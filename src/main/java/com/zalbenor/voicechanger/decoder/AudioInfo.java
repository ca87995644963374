/*
 * Holds a stream's sample rate, channel count, duration in microseconds and whether samples are
 * 16-bit, with getters over the public fields.
 */
package com.zalbenor.voicechanger.decoder;

public class AudioInfo {
    public int sampleRate;
    public int channelCount;
    public long durationUs;
    public boolean sixteenBit;

    public int getChannelCount() {
        return this.channelCount;
    }

    public long getDurationUs() {
        return this.durationUs;
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    public boolean isSixteenBit() {
        return this.sixteenBit;
    }
}
