package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import lib.controller.AppController;
import unnamed.ApiResponse;
import unnamed.ConfirmDialog;
import unnamed.ImageDialog;
import unnamed.JsonObject;
import unnamed.TimedForm;

/** Service prompts (BaseScreen.showPrompt): a status message, ads with an image or without, ads once. */
public class PromptTest {
	static GridScreen grid;

	/** Runs an action on the current screen as one of its entries does. */
	static void run(String type, String url) {
		synchronized (AppController.instance) {
			new ActionLink(type, url, Phone.screen()).execute();
		}
	}

	/** The grid prompts for a reply. */
	static void prompt(String reply) throws Exception {
		ApiResponse response = new ApiResponse(new JsonObject(reply));
		synchronized (AppController.instance) {
			grid.showPrompt(response);
		}
	}

	/** The dialog on the current screen once it is painted (it takes keys from then on). */
	static TimedForm shown() throws Exception {
		TimedForm form = Phone.waitForOverlay();
		for (int i = 0; i < 100 && !form.isShown(); i++) {
			Thread.sleep(100);
		}
		assertTrue(form.isShown());
		return form;
	}

	@Test
	public void statusMessageClosesOnTheRightKey() throws Exception {
		grid = ActionLinkTest.home();
		run("aURL", "&type=page&id=nope");
		TimedForm dialog = shown();
		assertTrue(dialog instanceof ConfirmDialog && Phone.screen() instanceof FormScreen);
		assertEquals("Không tìm thấy trang nope", Phone.text(dialog));
		Phone.shot("target/prompt-status.png");
		Phone.key(Phone.SOFT_LEFT); // the status action is aNON: no left command
		assertSame(dialog, Phone.screen().overlay);
		Phone.key(Phone.SOFT_RIGHT);
		assertNull(Phone.screen().overlay);
	}

	@Test
	public void statusActionRunsOnFireAdsWithoutImageAskToo() throws Exception {
		grid = ActionLinkTest.home();
		prompt("{\"status\":{\"code\":\"1\",\"message\":\"Mời đăng nhập\",\"action\":{\"type\":\"aLOGIN\",\"url\":\"\"}}}");
		assertEquals("Mời đăng nhập", Phone.text(shown()));
		Phone.key(Phone.FIRE);
		Phone.waitFor(LoginScreen.class);

		grid = ActionLinkTest.home();
		ServiceManager.instance.ready = false;
		prompt("{\"ads\":{\"message\":\"Khuyến mãi\",\"action\":{\"type\":\"aNON\"}}}");
		TimedForm dialog = shown();
		assertEquals(ConfirmDialog.class, dialog.getClass());
		assertEquals("Khuyến mãi", Phone.text(dialog));
		Phone.key(Phone.SOFT_RIGHT);
		assertNull(grid.overlay);
	}

	@Test
	public void adsImageCountsDownClosesAndShowsOnce() throws Exception {
		grid = ActionLinkTest.home();
		ServiceManager.instance.ready = false;
		run("aURL", "&type=ads");
		ImageDialog ads = (ImageDialog) shown(); // shown once its image has come
		long start = System.currentTimeMillis();
		Phone.shot("target/prompt-ads.png");
		while (Phone.screen().overlay == ads && System.currentTimeMillis() - start < 8000) {
			Thread.sleep(100);
		}
		long took = System.currentTimeMillis() - start;
		assertTrue("closed after " + took + " ms", Phone.screen().overlay == null && took > 4500 && took < 6500);

		Phone.key(Phone.SOFT_RIGHT); // back to the grid
		Phone.waitFor(GridScreen.class);
		run("aURL", "&type=ads");
		Phone.waitFor(FormScreen.class); // no dialog this time
	}
}
