package lib.controller;

import unnamed.Owner;

/** The running controller, as the items reach it. */
public final class Controller {
	public static AppController instance;

	/** The current screen, which owns the requests an item makes. */
	public static Owner getOwner() {
		return AppController.getCurrentScreen();
	}
}
