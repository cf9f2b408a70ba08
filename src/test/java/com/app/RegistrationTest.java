package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import lib.controller.AppController;
import lib.controller.Platform;
import unnamed.BaseScreen;
import unnamed.ConfirmDialog;
import unnamed.JsonObject;
import unnamed.RecordStorage;
import unnamed.ResponseItem;

/**
 * The registration wait (UpdateScreen). No reply makes showPrompt's dialog with left command "reg",
 * so the dialog is made here as showPrompt makes its own, with "reg" as the left command. The
 * stand-in answers getapplist only once an SMS to 8055 has arrived, so the failing wait runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegistrationTest {
	private static void register(String url) throws Exception {
		synchronized (AppController.instance) {
			BaseScreen screen = Phone.screen();
			ResponseItem status = new ResponseItem(new JsonObject("{\"code\":\"0\",\"message\":\"Đăng ký dịch vụ?\",\"action\":{\"type\":\"aSMS\",\"url\":\"" + url + "\"}}"));
			ConfirmDialog dialog = Platform.createConfirm(status.message, screen, "Đăng ký", "reg", "Đóng", "close");
			dialog.loadAction(status);
			screen.overlay = dialog;
		}
		Phone.waitForOverlay();
		Thread.sleep(200);
		Phone.key(Phone.SOFT_LEFT);
		Phone.waitForOverlay();
		assertTrue(Phone.screen() instanceof UpdateScreen);
		Phone.key(Phone.SOFT_RIGHT);
	}

	@Test
	public void a_unansweredWaitOffersRetryAndSendsAgain() throws Exception {
		Phone.start();
		register("DK APP 8056");
		Thread.sleep(20000);
		assertTrue(Phone.dialogText().startsWith("Quá trình cập nhật lâu hơn dự kiến"));
		Phone.key(Phone.SOFT_LEFT);
		Phone.key(Phone.SOFT_LEFT);
		assertEquals("Gửi tin nhắn thành công", Phone.dialogText());
		assertEquals(2, Phone.sms().split("8056").length - 1);
		Phone.key(Phone.SOFT_RIGHT);
	}

	@Test
	public void b_registrationSmsThenHome() throws Exception {
		Phone.start();
		register("DK APP 8055");
		assertTrue(Phone.sms().contains("{\"to\":\"8055\",\"text\":\"DK APP\"}"));
		Phone.waitFor(GridScreen.class);
		assertEquals(2, AppConfig.atv);
		assertTrue(RecordStorage.getInstance().loadConfig().contains("\"atv\":\"2\""));
	}
}
