/*
 * Feeds the player from a fixed-format stream, mono 44100 Hz 16-bit, instead of a decoder. open()
 * fills in that format. The first read() then opens the player's source and sink and prepares its
 * effect, each once. Every read() pulls data through player.readData(), writes it and runs the
 * effect. close() undoes only the steps that ran and clears their flags, so the next read()
 * repeats them.
 */
package com.zalbenor.voicechanger.engine;

import com.zalbenor.voicechanger.audio.Source;
import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

/**
 * 播放器的固定格式输入源（单声道、44100Hz、16位）
 */

class LiveSource implements Source {
    final MediaAudioPlayer player;
    /**
     * getStream() returns this same object and open() fills it in place, so callers see the later
     * values; before open() it holds whatever a new AudioInfo holds.
     */
    private AudioInfo format;
    private boolean prepared = false ;
    private boolean configured = false;
    private boolean notified = false;

    LiveSource(MediaAudioPlayer player) {
        this.player = player;
        this.format = new AudioInfo();
        prepared = false;
        configured = false;
        notified = false;
    }

    @Override
    public AudioInfo getStream() {
        return this.format;
    }

    /**
     * Seeking has no effect on this source.
     */
    @Override
    public void seek(long positionUs) {
    }

    @Override
    public boolean open(Info info) {
        format.channelCount = 1;
        format.sampleRate = 44100;
        format.sixteenBit = true;

        return true;
    }

    @Override
    public boolean read(DecodedFrame frame) {
        if (! prepared) {
            player.openSource(this.format);
            prepared = true;
        }
        if (! configured) {
            player.openSink(this.format);
            configured = true;
        }

        if (! notified) {
            synchronized (this) {
                if (player.effect != null) {
                    player.effect.prepare(this.format);
                }
            }
            notified = true;
        }

        // The frame goes to the player before the effect, the reverse of DecoderSource.
        if (player.readData(frame)) {
            player.writeFrame(this.format, frame);
            synchronized (this) {
                if (player.effect != null) {
                    player.effect.process(this.format, frame);
                }
            }
        }

        // Returns true even when readData() yields nothing, so a caller that stops on a false read
        // never ends this stream.
        return true;
    }

    @Override
    public boolean isOpen() {
        // Always true, so every isOpen() gate in PlaybackController passes for this source.
        return true;
    }

    @Override
    public void close() {
        if (prepared) {
            player.closeSource();
            prepared = false;
        }
        if (configured) {
            player.closeSink();
            configured = false;
        }
        if (notified) {
            synchronized (this) {
                if (player.effect != null) {
                    player.effect.close();
                }
            }
            notified = false;
        }
    }

}
