package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The MIDlet starts in MicroEmulator, shows the splash screen and its first request opens the home grid. */
public class StartTest {
	@Test
	public void splashThenHomeGrid() throws Exception {
		Phone.start();
		assertEquals(240, lib.controller.Platform.screenWidth);
		assertEquals(320, lib.controller.Platform.screenHeight);
		GridScreen grid = (GridScreen) Phone.screen();
		assertTrue(grid.getParent() instanceof SplashScreen);
		assertTrue(grid.loaded);
		Phone.shot("target/home.png");
	}
}
