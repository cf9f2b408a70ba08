package lib.controller;

/** The running controller, as the screens that navigate reach it. */
public final class MainMidlet {
	public static AppController instance;
}
