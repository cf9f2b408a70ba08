/*
 * Background thread that sends one SMS and then places a result dialog in the owner's overlay. The
 * dialog holds the given success text when sending returns, or a localized failure text when
 * sending throws any exception.
 */
package com.app;

import lib.controller.Platform;
import unnamed.BaseScreen;
import unnamed.Localizer;
import unnamed.TimedForm;

final class ShareTask extends Thread {

	private final String message;
	private final String phone;
	private final String successText;
	private final BaseScreen owner;

	ShareTask(String message, String phone, String successText, BaseScreen owner) {
		this.message = message;
		this.phone = phone;
		this.successText = successText;
		this.owner = owner;
	}

	public void run() {
		TimedForm result;
		try {
			ActionLink.sendSms(this.message, this.phone, -1);
			result = Platform.showDialog(this.successText, this.owner, "", "",
					Localizer.get("COMMON_CLOSE"), "close", 3);
		} catch (Exception ex) {
			result = Platform.showDialog(Localizer.get("SHARE_FAIL"),
					this.owner, "", "", Localizer.get("COMMON_CLOSE"), "close",
					2);
		}
		// The overlay is assigned from this worker thread.
		this.owner.overlay = result;
	}
}
