/*
 * Turns the screen's latest audio chunk into a started Player, polling every 200 ms until a chunk
 * is ready or a reset is pending. It then starts the new player in place of the old one, clears
 * the used chunk and asks the loader to continue unless the stream has finished. If the player
 * cannot be built or started, the screen is marked unsupported (when the loader was requested) and
 * reset.
 */
package com.app;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class PlaybackThread extends Thread {
    private MusicPlayerScreen screen;

    PlaybackThread(MusicPlayerScreen targetScreen) {
        this.screen = targetScreen;
    }

    public final void run() {
        try {
            screen.attempts++;
            MusicPlayerScreen.resetLastSeconds(screen, 0L);
            // Cleared before waiting because resetPlayback leaves it set, including the call in
            // the constructor; only a reset after this point stops the wait.
            MusicPlayerScreen.clearResetPending(screen, false);
            while (!MusicPlayerScreen.isDataReady(screen) && !MusicPlayerScreen.isResetPending(screen))
                try {
                    Thread.sleep(200L);
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

            // A reset during the wait ends the thread without playing, and the flag is cleared
            // again.
            if (MusicPlayerScreen.isResetPending(screen)) {
                MusicPlayerScreen.clearResetPending(screen, false);
                return;
            }


            ByteArrayInputStream byteStream = new ByteArrayInputStream(MusicPlayerScreen.getAudioData(screen));
            try {
                Player pendingPlayer;
                // A pending player is reused only when a current player also exists; otherwise a
                // new one is built from the chunk.
                if (MusicPlayerScreen.getPendingPlayer(screen) != null && MusicPlayerScreen.getPlayer(screen) != null) {
                    pendingPlayer = MusicPlayerScreen.getPendingPlayer(screen);
                    MusicPlayerScreen.clearPendingPlayer(screen, null);
                }
                else {
                    pendingPlayer = Manager.createPlayer(byteStream, MusicPlayerScreen.getMimeType(screen));
                    // Errors from realize and prefetch are swallowed, so a player that cannot play
                    // fails at start and goes to the catch below.
                    try {
                        pendingPlayer.realize();
                    }
                    catch (Exception ex) {
                    }
                    try {
                        pendingPlayer.prefetch();
                    }
                    catch (Exception ex) {
                    }
                    // Playing once lets endOfMedia fire at the end of the chunk, and that event
                    // starts the thread for the next chunk.
                    pendingPlayer.setLoopCount(1);
                }
                pendingPlayer.addPlayerListener(MusicPlayerScreen.getInstance(screen));
                try {
                    ((VolumeControl) pendingPlayer.getControl("VolumeControl")).setLevel(MusicPlayerScreen.getVolume(screen) * 10);
                    // The new player starts before the old one is stopped, unhooked from the
                    // screen and closed.
                    pendingPlayer.start();
                    if (MusicPlayerScreen.getPlayer(screen) != null) {
                        MusicPlayerScreen.getPlayer(screen).stop();
                        MusicPlayerScreen.getPlayer(screen).removePlayerListener(MusicPlayerScreen.getInstance(screen));
                        MusicPlayerScreen.getPlayer(screen).close();
                    }
                    MusicPlayerScreen.setPlayer(screen, pendingPlayer);
                    MusicPlayerScreen.getStreamer(screen).quick = false;
                    MusicPlayerScreen.clearAudioData(screen, null);
                    MusicPlayerScreen.clearDataReady(screen, false);
                    // The loader is resumed for the next chunk only while the stream is unfinished
                    // and the loader is still requested.
                    if (!MusicPlayerScreen.isStreamComplete(screen) && MusicPlayerScreen.getStreamer(screen).requested)
                        MusicPlayerScreen.getStreamer(screen).unpause();
                }
                catch (Exception ex) {
                    if (MusicPlayerScreen.getStreamer(screen).requested)
                        MusicPlayerScreen.setUnsupported(screen, false);
                    MusicPlayerScreen.resetScreen(screen);
                }
            }
            catch (Exception ex) {
                if (MusicPlayerScreen.getStreamer(screen).requested)
                    MusicPlayerScreen.setUnsupported(screen, false);
                MusicPlayerScreen.resetScreen(screen);
            }
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
}
