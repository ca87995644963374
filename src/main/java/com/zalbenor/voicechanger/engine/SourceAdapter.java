/*
 * Adapts PlaybackController to the Decoder interface: decode runs the controller's process step
 * with its current state and reports success for a positive result, and getStream reports the
 * stream of the controller's source.
 */
package com.zalbenor.voicechanger.engine;

import com.zalbenor.voicechanger.audio.Decoder;
import com.zalbenor.voicechanger.decoder.AudioInfo;
import com.zalbenor.voicechanger.decoder.DecodedFrame;

class SourceAdapter implements Decoder {
    final PlaybackController controller;

    SourceAdapter(PlaybackController playbackController) {
        this.controller = playbackController;
    }

    @Override // com.zalbenor.voicechanger.audio.Decoder
    public boolean decode(AudioInfo stream, DecodedFrame frame) {
        try {
            return this.controller.process(this.controller.state, stream, frame) > 0;
        } catch (InterruptedException e) {
            // Interruption is reported as no frame.
            return false;
        }
    }

    @Override // com.zalbenor.voicechanger.audio.Decoder
    public AudioInfo getStream() {
        return this.controller.source.getStream();
    }
}
