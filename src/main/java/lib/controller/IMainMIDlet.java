package lib.controller;

import javax.microedition.midlet.MIDlet;

import com.app.AppConfig;

import unnamed.Theme;

/**
 * The MIDlet base: loads the settings, builds the controller and its full-screen Canvas, then lets
 * the application show its first screen.
 */
public abstract class IMainMIDlet extends MIDlet {
	protected AppController screenManager;

	protected abstract void showFirstScreen();

	protected void startApp() {
		if (screenManager != null) {
			return;
		}
		screenManager = new AppController(this);
		AppConfig.loadConfig(this);
		Theme.loadTheme();
		showFirstScreen();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (screenManager != null) {
			screenManager.stop();
		}
	}
}
