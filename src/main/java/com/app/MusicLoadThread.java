/*
 * Fetches the screen's cover image away from the calling thread, passing its image URL to openPage
 * as a GET request.
 */
package com.app;

final class MusicLoadThread extends Thread
{
    private MusicPlayerScreen screen;

    MusicLoadThread(MusicPlayerScreen targetScreen)
    {
        this.screen = targetScreen;
    }

    public final void run()
    {
        MusicPlayerScreen.openPage(screen, MusicPlayerScreen.getImageUrl(screen), "GET", null, false, false, false, "-1");
    }
}
