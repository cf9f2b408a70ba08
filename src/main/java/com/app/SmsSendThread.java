/*
 * Sends one SMS off the caller's thread and then loads the owner's shareText as a GET request on
 * the given screen. Any failure, including a blank number, shows the SHARE_FAIL dialog instead.
 */
package com.app;

import unnamed.BaseScreen;
import unnamed.Localizer;

final class SmsSendThread extends Thread {
    private ActionLink owner;
    private final String message;
    private final String phone;
    private final BaseScreen screen;

    SmsSendThread(ActionLink owner, String message, String phone, BaseScreen screen) {
        this.owner = owner;
        this.message = message;
        this.phone = phone;
        this.screen = screen;
    }

    public final void run() {
        try {
            ActionLink.sendSms(message, phone, -1);
            // Runs only after sendSms returns without throwing.
            screen.showLoading(owner.shareText, "GET", null, false, "load_download");
        } catch (Exception e) {
            screen.overlay = lib.controller.Platform.showDialog(Localizer.get("SHARE_FAIL"), screen, "", "", Localizer.get("COMMON_CLOSE"), "close",
                    2);
        }
    }
}
