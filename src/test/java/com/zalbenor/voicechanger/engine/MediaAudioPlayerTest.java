/*
 * Opens a MediaAudioPlayer twice on a registered half-second tone, then on a path that was never
 * registered, expecting true, true and false. After release, no PlayerWorker thread may still be
 * alive, so neither reopening nor a failed open leaves a worker running.
 */
package com.zalbenor.voicechanger.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbenor.voicechanger.TestAudio;
import com.zalbenor.voicechanger.audio.Source;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaAudioPlayerTest {

    @Test
    public void reopeningKeepsOneWorkerAndAFailedOpenReportsFailure() throws Exception {
        Source.Info info = new Source.Info();
        info.setPath(TestAudio.registerFile(TestAudio.storage("a.mp3"), TestAudio.tone(440, 0.5)));
        MediaAudioPlayer player = new MediaAudioPlayer();
        assertTrue(player.open(info));
        assertTrue(player.open(info));
        // storage() only resolves the path; nothing is written or registered there, so opening it
        // fails.
        info.setPath(TestAudio.storage("missing.mp3"));
        assertFalse(player.open(info));
        player.release();
        assertEquals(0, Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof PlayerWorker && t.isAlive()).count());
    }
}
