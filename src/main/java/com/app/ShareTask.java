package com.app;

import lib.controller.Platform;
import unnamed.BaseScreen;
import unnamed.Localizer;
import unnamed.TimedForm;

final class ShareTask extends Thread {

	private final String phone;
	private final String message;
	private final String successText;
	private final BaseScreen owner;

	ShareTask(String Url, String phone, String successText, BaseScreen callback) {
		this.phone = Url;
		this.message = phone;
		this.successText = successText;
		this.owner = callback;
	}

	public void run() {
		TimedForm result;
		try {
			ActionLink.sendSms(this.phone, this.message, -1);
			result = Platform.showDialog(this.successText, this.owner, "", "",
					Localizer.get("COMMON_CLOSE"), "close", 3);
		} catch (Exception ex) {
			result = Platform.showDialog(Localizer.get("SHARE_FAIL"),
					this.owner, "", "", Localizer.get("COMMON_CLOSE"), "close",
					2);
		}
		this.owner.overlay = result;
	}
}
