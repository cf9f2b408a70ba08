/*
 * Starts the app by showing a SplashScreen as the first screen.
 */
package com.app;

import lib.controller.IMainMIDlet;

public class Main extends IMainMIDlet {

    @Override
    protected final void showFirstScreen() {
        SplashScreen splash = new SplashScreen();
        screenManager.show(splash);
    }
}
