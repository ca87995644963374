package com.zalbenor.voicechanger.engine;

import com.zalbenor.voicechanger.audio.Source;
import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

/**
 * 播放器的解码输入源
 */

class DecoderSource implements Source {
    /**
     * Reads through the player's decoder and forwards each frame to the player's sink and
     * effect.
     */
    final MediaAudioPlayer player;
    private boolean prepared = false ;
    private boolean configured = false ;
    private boolean notified = false;

    DecoderSource(MediaAudioPlayer player) {
        this.player = player;
        prepared = false;
        configured = false;
        notified = false;
    }

    @Override
    public AudioInfo getStream() {
        return player.decoder.getInfo();
    }

    @Override
    public void seek(long positionUs) {
        player.decoder.seekTo(positionUs);
    }

    @Override
    public boolean open(Info info) {
        if (player.decoder.open(info.getPath())) {
            // Only prepared is cleared, so the sink is adjusted again for the new file's format.
            // The sink and effect setup are not repeated.
            prepared = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean read(DecodedFrame frame) {
        boolean result = player.decoder.readFrame(frame);

        // Runs after the first decoder read, so getFormat() reflects the opened stream. Each step
        // runs once until close() clears its flag.
        if (! prepared) {
            player.openSource(player.decoder.getInfo());
            prepared = true;
        }
        if (! configured) {
            player.openSink(player.decoder.getInfo());
            configured = true;
        }

        if (! notified) {
            synchronized (this) {
                if (player.effect != null) {
                    player.effect.prepare(player.decoder.getInfo());
                }
            }
            notified = true;
        }

        // Only successful reads with data reach the effect and the player. The effect sees the
        // frame before writeFrame().
        if (result && frame.data != null) {
            synchronized (this) {
                if (player.effect != null) {
                    player.effect.process(player.decoder.getInfo(), frame);
                }
            }
            player.writeFrame(player.decoder.getInfo(), frame);
        }

        return result;
    }

    @Override
    public boolean isOpen() {
        // Returns the decoder's isOpen() value.
        return player.decoder.isDecoderOpen();
    }

    @Override
    public void close() {
        player.decoder.release();

        // Each teardown runs only if read() performed the matching setup.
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
