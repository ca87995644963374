package com.zalbenor.voicechanger.engine;

import com.zalbenor.voicechanger.audio.Source;
import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

/**
 * 播放器的解码输入源
 */

class PlayerSourceA implements Source {
    /**
     * Reads through the player's decoder and forwards each frame to the player's sink and
     * listener.
     */
    final MediaAudioPlayer player;
    private boolean prepared = false ;
    private boolean configured = false ;
    private boolean notified = false;

    PlayerSourceA(MediaAudioPlayer player) {
        this.player = player;
        prepared = false;
        configured = false;
        notified = false;
    }

    @Override
    public AudioInfo getStream() {
        return player.decoder.getFormat();
    }

    @Override
    public void seek(long positionUs) {
        player.decoder.seek(positionUs);
    }

    @Override
    public boolean open(Info info) {
        if (player.decoder.open(info.getPath())) {
            // Only prepared is cleared, so the sink is adjusted again for the new file's format.
            // The decorator and listener setup are not repeated.
            prepared = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean read(DecodedFrame frame) {
        boolean result = player.decoder.read(frame);

        // Runs after the first decoder read, so getFormat() reflects the opened stream. Each step
        // runs once until close() clears its flag.
        if (! prepared) {
            player.adjustSink(player.decoder.getFormat());
            prepared = true;
        }
        if (! configured) {
            player.configDecorator(player.decoder.getFormat());
            configured = true;
        }

        if (! notified) {
            synchronized (this) {
                if (player.listener != null) {
                    player.listener.decode(player.decoder.getFormat());
                }
            }
            notified = true;
        }

        // Only successful reads with data reach the listener and the player. The listener sees the
        // frame before writeFrame().
        if (result && frame.data != null) {
            synchronized (this) {
                if (player.listener != null) {
                    player.listener.decode(player.decoder.getFormat(), frame);
                }
            }
            player.writeFrame(player.decoder.getFormat(), frame);
        }

        return result;
    }

    @Override
    public boolean isEnded() {
        // Returns the decoder's isOpen() value.
        return player.decoder.isOpen();
    }

    @Override
    public void close() {
        player.decoder.close();

        // Each teardown runs only if read() performed the matching setup.
        if (prepared) {
            player.stopSink();
            prepared = false;
        }
        if (configured) {
            player.stopFilter();
            configured = false;
        }
        if (notified) {
            synchronized (this) {
                if (player.listener != null) {
                    player.listener.close();
                }
            }
            notified = false;
        }
    }

}
