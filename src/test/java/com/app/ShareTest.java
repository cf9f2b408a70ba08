package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import lib.controller.AppController;

/** Sharing by SMS: the share screen (aFRI) and the aSMS action, through the SMS stand-in. */
public class ShareTest {
	private static ShareScreen share() throws Exception {
		Phone.open(8);
		ShareScreen screen = Phone.waitFor(ShareScreen.class);
		Thread.sleep(500);
		return screen;
	}

	@Test
	public void shareScreenSendsTheTextToTheNumber() throws Exception {
		Phone.start();
		GridScreen home = (GridScreen) Phone.screen();
		share();
		Phone.key(Phone.FIRE);
		Phone.answer("0912345678");
		Phone.key(Phone.SOFT_LEFT);
		assertEquals("Gửi tin nhắn thành công", Phone.dialogText());
		assertTrue(Phone.sms().contains("{\"to\":\"0912345678\",\"text\":\"Moi ban dung thu dich vu nghe nhac tren dien thoai\"}"));
		Phone.key(Phone.SOFT_RIGHT);
		Phone.key(Phone.SOFT_RIGHT);
		assertSame(home, Phone.waitFor(GridScreen.class));

		share();
		Phone.key(Phone.SOFT_LEFT);
		assertTrue(Phone.dialogText().startsWith("Gửi tin nhắn thất bại."));
		Phone.key(Phone.SOFT_RIGHT);
		Phone.key(Phone.SOFT_RIGHT);
		Phone.waitFor(GridScreen.class);
	}

	/** "DK APP 8055": the text before the last space goes to the number after it, in the background. */
	@Test
	public void smsActionSendsBodyToNumber() throws Exception {
		Phone.start();
		Phone.open(9);
		assertEquals("Gửi tin nhắn thành công", Phone.dialogText());
		assertTrue(Phone.sms().contains("{\"to\":\"8055\",\"text\":\"DK APP\"}"));
		Phone.key(Phone.SOFT_RIGHT);
	}

	/** With a share text: "sending", the message with the refcode, then the follow-up page. */
	@Test
	public void smsActionWithShareTextLoadsTheFollowUp() throws Exception {
		Phone.start();
		GridScreen home = Phone.waitFor(GridScreen.class);
		AppConfig.refCode = "R42";
		try {
			synchronized (AppController.instance) {
				// As PopupMenu builds it from an entry with "exUrl".
				new ActionLink("aSMS", "DK  APP  8056", home, "&type=page&id=form" + ServiceManager.buildQuery()).execute();
				assertEquals("Đang gửi tin nhắn, vui lòng chờ...", Phone.dialogText());
			}
			Phone.waitFor(FormScreen.class);
			assertTrue(Phone.sms().contains("{\"to\":\"8056\",\"text\":\"DK  APP R42\"}"));
		} finally {
			AppConfig.refCode = "null";
		}
		Phone.key(Phone.SOFT_RIGHT);
		Phone.waitFor(GridScreen.class);
	}
}
