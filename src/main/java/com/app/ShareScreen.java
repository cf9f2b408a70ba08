/*
 * Sends a share message by SMS to a phone number the user types. The screen's single tab is a
 * ScrollableList holding one TextItem. Selecting that item opens the app's input dialog under the
 * key "share_phone", and the "onTextBox" reply writes the entered number back. The Send soft
 * command hands the message and trimmed number to ActionLink.sendSmsInBackground with this screen
 * as owner; Back returns to the parent screen.
 */
package com.app;

import lib.controller.AppController;
import lib.controller.Platform;
import unnamed.BaseScreen;
import unnamed.SoftCommand;
import unnamed.Entity;
import unnamed.Localizer;
import unnamed.MenuListener;
import unnamed.ObjectHolder;
import unnamed.PaintHelper;
import unnamed.ScreenProxy;
import unnamed.ScrollableList;
import unnamed.SlideTransition;
import unnamed.TextItem;
import unnamed.Theme;

public final class ShareScreen extends BaseScreen implements MenuListener {

	private ScrollableList shareMenu;
	private TextItem phoneField;
	private String shareMessage;

	public ShareScreen(String shareMessage) {
		this.shareMessage = shareMessage;
		setTitle(Localizer.get("MMENU_SHARE"));
		setLeftCommand(new SoftCommand(1, "Gửi"));
		setRightCommand(new SoftCommand(0, Localizer.get("COMMON_BACK")));
		super.addMenuListener(this);
		// The list fills the height between the header and the bottom bars.
		this.shareMenu = new ScrollableList(Theme.headHeight, Platform.height - Theme.barsHeight, this);
		this.phoneField = new TextItem("Nhập số điện thoại", "", 1);
		this.shareMenu.add(this.phoneField);
		this.shareMenu.focusFirst();
		this.shareMenu.layout();
		this.shareMenu.setLocked(false);
		ScreenProxy[] tabs = new ScreenProxy[] { new ScreenProxy(this.shareMenu) };
		setTabs(tabs);
		setCurrentTab(0);
		setTransition(new SlideTransition(4));
	}

	public void onCommand(ObjectHolder action) {
		if (action.getValue() instanceof SoftCommand) {
			switch (((SoftCommand) action.getValue()).getId()) {
			case 0:
				AppController.instance.getNavigator().show(this.parent);
				break;
			case 1: {
				// The number is used as typed, only trimmed; an empty field is not rejected here.
				String phoneNumber = this.phoneField.getText().trim();

				ActionLink.sendSmsInBackground(this.shareMessage, phoneNumber, this, "Gửi tin nhắn thành công");
				break;
			}
			}

		}
	}

	public void paintContent(PaintHelper graphics) {
		this.shareMenu.paint(graphics);
	}

	public void onEvent(String event, Object[] data) {
		if (event.equals("list_select")) {
			if (data[0] instanceof TextItem) {
				TextItem item = (TextItem) data[0];
				if (item == this.phoneField) {
					AppController.instance.getInputDialog().open("So dien thoai", "share_phone", 3);
				}
			}
		} else if ("onTextBox".equals(event)) {
			String inputKey = (String) data[0];
			// data carries the dialog key, the button pressed and the text; only an "Ok" reply for
			// this screen's key updates the field, and the list is laid out again to fit the new
			// text.
			if ("share_phone".equals(inputKey) && "Ok".equals(data[1])) {
				this.phoneField.setText((String) data[2]);
				this.shareMenu.layout();
			}
		} else if (event.equals("close")) {
			this.overlay = null;
		}
	}

	public void update(int deltaTime) {
		super.update(deltaTime);
		if (this.shareMenu != null) {
			this.shareMenu.tick(deltaTime);
		}
	}

	public boolean handleKeyEvent(int keyCode) {
		if (super.handleKeyEvent(keyCode)) {
			return true;
		}

		// These four codes are left to the caller; any other key on a TextItem acts like selecting
		// it and opens the input dialog.
		switch (keyCode) {
		case -1:
		case -8:
		case -4:
		case -2:
			return false;

		default:
			Entity currentItem = this.shareMenu.getCurrent();
			if (currentItem instanceof TextItem) {
				onEvent("list_select", new Object[] { currentItem });
				return true;
			}
			return false;
		}
	}
}
