/*
 * Plays two halves of a stored MP3 through MMAPI the same way, checking that media time advances
 * while playing, that playback takes at least the reported duration in real time, and that end of
 * media arrives with a final media time equal to the duration.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

/**
 * Chunks of the service's MP3 play to their end through the calls PlaybackThread makes, with the
 * media time advancing as MusicPlayerScreen.update reads it.
 */
public class Mp3PlaybackTest {
    @Test
    public void chunksPlayToTheirEndWithMediaTimeAdvancing() throws Exception {
        byte[] mp3 = Files.readAllBytes(Paths.get("stubs/data/media/track1.mp3"));
        // Two chunks cut at an arbitrary byte, as ChunkLoader hands them over.
        play(Arrays.copyOfRange(mp3, 0, mp3.length / 2));
        play(Arrays.copyOfRange(mp3, mp3.length / 2, mp3.length));
    }

    private static void play(byte[] chunk) throws Exception {
        final List<String> events = new CopyOnWriteArrayList<String>();
        final CountDownLatch end = new CountDownLatch(1);
        Player player = Manager.createPlayer(new ByteArrayInputStream(chunk), "audio/mpeg");
        player.realize();
        player.prefetch();
        // One loop, so endOfMedia follows the first pass.
        player.setLoopCount(1);
        player.addPlayerListener(new PlayerListener() {
            public void playerUpdate(Player p, String event, Object data) {
                events.add(event + "@" + p.getState());
                if (PlayerListener.END_OF_MEDIA.equals(event))
                    end.countDown();
            }
        });
        ((VolumeControl) ((Controllable) player).getControl("VolumeControl")).setLevel(70);
        long duration = player.getDuration();
        // Durations and media times are in microseconds: more than 500000 is over half a second.
        assertTrue("duration " + duration, duration > 500000L);
        long begin = System.currentTimeMillis();
        player.start();
        Thread.sleep(400);
        assertEquals(Player.STARTED, player.getState());
        long midway = player.getMediaTime();
        // After 400 ms of a started player the media time must be past 200 ms and not yet at the
        // end.
        assertTrue("media time " + midway, midway > 200000L && midway < duration);
        // Waits the duration in milliseconds plus 5 s of slack for endOfMedia.
        assertTrue("no end of media", end.await(duration / 1000 + 5000, TimeUnit.MILLISECONDS));
        // 100 ms of tolerance under the duration; a shorter wall time means playback outran the
        // audio.
        assertTrue("played faster than real time", System.currentTimeMillis() - begin >= duration / 1000 - 100);
        assertEquals(duration, player.getMediaTime());
        // playerUpdate acts on endOfMedia in state PREFETCHED (300) and on started in STARTED (400).
        assertEquals(Arrays.asList("started@400", "endOfMedia@300"), events);
        // Stop, deallocate and close release the player; only then is it CLOSED.
        player.stop();
        player.deallocate();
        player.close();
        assertEquals(Player.CLOSED, player.getState());
    }
}
