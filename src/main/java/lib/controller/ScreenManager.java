package lib.controller;

/** The running controller, as the screen manager. */
public final class ScreenManager {
	public static AppController instance;
}
