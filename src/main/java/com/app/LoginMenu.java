/*
 * Registration screen: three text inputs for account, password and confirmation sit above a menu
 * of register, login, forgot-password, help and exit entries. selectedIndex chooses which input
 * receives typed keys, and each paint turns it into focus flags. Submitting checks the inputs,
 * stores account and password in RecordStorage, then sends an ActionLink request with this screen
 * as listener. The resulting download_completed event reads the DownloadScreen held in overlay and
 * opens a GridScreen or FormScreen. Dialogs from Platform.showDialog are kept in overlay and
 * cleared by the close-style events they emit.
 */
package com.app;

import java.io.IOException;

import lib.controller.AppController;
import lib.controller.Platform;
import unnamed.ApiResponse;
import unnamed.BaseScreen;
import unnamed.SoftCommand;
import unnamed.DownloadScreen;
import unnamed.ItemList;
import unnamed.Localizer;
import unnamed.MenuItem;
import unnamed.MenuListener;
import unnamed.ObjectHolder;
import unnamed.PaintHelper;
import unnamed.RecordStorage;
import unnamed.TextInput;

public final class LoginMenu extends BaseScreen implements MenuListener {

	/**
	 * Top-left of the input column; fieldY is advanced by 47 after each input, so it ends at the
	 * last input's row.
	 */
	private int fieldX = 0;
	private int fieldY = 0;
	private TextInput accountField;
	private TextInput passwordField;
	private TextInput confirmField;
	/**
	 * Index of the focused input: 0 account, 1 password, 2 confirmation; key handling keeps it
	 * within 0..2 by wrapping.
	 */
	private int selectedIndex;

	public LoginMenu() {
		this.selectedIndex = 0;
		this.title = "Main Menu";
		ItemList menuEntities = new ItemList();

		// The column is three fifths of the screen wide and three rows of 47 pixels tall, centred
		// both ways; on a 240x320 screen the width is 144, fieldX is 48 and the rows start at y
		// 89, 136 and 183.
		int width = (Platform.width * 3) / 5;
		int totalHeight = 47 * 3;
		this.fieldY = (Platform.height - totalHeight) / 2;
		this.fieldX = (Platform.width - width) / 2;
		this.accountField = new TextInput(this.fieldX, this.fieldY, width, Platform.getInputHeight());
		this.accountField.setTitle("Tài khoản");
		this.fieldY += 47;
		this.passwordField = new TextInput(this.fieldX, this.fieldY, width, Platform.getInputHeight());
		this.passwordField.setTitle("Mật khẩu");
		this.passwordField.setMasked(true);
		this.fieldY += 47;
		this.confirmField = new TextInput(this.fieldX, this.fieldY, width, Platform.getInputHeight());
		this.confirmField.setTitle("Xác nhận");
		this.confirmField.setMasked(true);

		menuEntities.addItem(new MenuItem(1, "Đăng ký"));
		menuEntities.addItem(new MenuItem(9, "Đăng nhập"));
		menuEntities.addItem(new MenuItem(14, "Quên mật khẩu?"));
		menuEntities.addItem(new MenuItem(1212, "Trợ giúp"));
		menuEntities.addItem(new MenuItem(0, "Thoát"));

		addMenuItems(menuEntities);
		// Command id 13 is routed in onCommand to the focused input.
		setRightCommand(new SoftCommand(13, "Xóa"));
		super.addMenuListener(this);
	}

	public void update(int deltaTime) {
		super.update(deltaTime);
		if (this.accountField != null) {
			this.accountField.updateCursorBlink();
		}
		if (this.passwordField != null) {
			this.passwordField.updateCursorBlink();
		}
		if (this.confirmField != null) {
			this.confirmField.updateCursorBlink();
		}
	}

	public void onEnter() {
	}

	public void paintContent(PaintHelper graphics) {
		// Focus is derived from selectedIndex here rather than when keys change it, so a new
		// selection shows on the next paint.
		if (this.selectedIndex == 0) {
			this.accountField.setFocused(true);
			this.passwordField.setFocused(false);
			this.confirmField.setFocused(false);
		}
		if (this.selectedIndex == 1) {
			this.accountField.setFocused(false);
			this.passwordField.setFocused(true);
			this.confirmField.setFocused(false);
		}
		if (this.selectedIndex == 2) {
			this.accountField.setFocused(false);
			this.passwordField.setFocused(false);
			this.confirmField.setFocused(true);
		}
		this.accountField.paint(graphics);
		this.passwordField.paint(graphics);
		this.confirmField.paint(graphics);
	}

	public void paint(PaintHelper graphics, boolean drawInfoBar) {
		super.paint(graphics, drawInfoBar);
	}

	private void submitRegistration() {
		// Any empty input stops submission with a dialog whose button emits "close", which onEvent
		// uses to drop the overlay.
		if ("".equals(this.accountField.getText()) || "".equals(this.passwordField.getText())
				|| "".equals(this.confirmField.getText())) {
			this.overlay = Platform.showDialog("Bạn chưa nhập đầy đủ thông tin.", this, "", "", "Đóng", "close", 1);
			return;
		}

		if (!this.passwordField.getText().equals(this.confirmField.getText())) {
			this.overlay = Platform.showDialog("Xác nhận mật khẩu sai!", this, "", "", "Đóng", "close", 1);
		} else {
			// The credentials are written to storage before the request is sent, so they are kept
			// even if the request later fails.
			RecordStorage.getInstance().saveString(this.accountField.getText(), "gim_usr");
			RecordStorage.getInstance().saveString(this.passwordField.getText(), "gim_pwd");
			StringBuffer params = new StringBuffer();
			// Builds "&type=resign&usr=<encoded>&pwd=<encoded>"; if encoding throws, no request is
			// sent, though storage was already updated.
			try {
				params.append("&type=").append("resign");
				params.append("&usr=").append(ActionLink.urlEncode(this.accountField.getText()));
				params.append("&pwd=").append(ActionLink.urlEncode(this.passwordField.getText()));
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			ActionLink request = new ActionLink("aURL", params.toString(), this);
			request.execute();
		}
	}

	public boolean handleKeyEvent(int keyCode) {
		// The base screen gets the first chance at each key; only keys it leaves unhandled reach
		// the logic below.
		if (super.handleKeyEvent(keyCode)) {
			return true;
		}

		// Both of these codes submit the form, the same as the register menu entry.
		if (keyCode == -16 || keyCode == 10) {
			submitRegistration();
			return false;
		}

		// While a dialog is open this key only dismisses it; otherwise it moves to LoginScreen.
		if (keyCode == -64) {
			if (this.overlay != null) {
				this.overlay = null;
				return false;
			}

			LoginScreen loginScreen = new LoginScreen();
			AppController.instance.getNavigator().show(loginScreen);
			return false;
		}

		// Moves to the previous input, wrapping from 0 to 2.
		if (keyCode == -1) {
			if (this.selectedIndex == 0) {
				this.selectedIndex = 2;
			} else {
				this.selectedIndex--;
			}
			return false;
		}

		// Moves to the next input, wrapping from 2 to 0.
		if (keyCode == -2) {
			if (this.selectedIndex == 2) {
				this.selectedIndex = 0;
			} else {
				this.selectedIndex++;
			}
			return false;
		}

		// Every remaining key goes to the focused input and is reported as handled.
		if (this.selectedIndex == 0) {
			this.accountField.handleKey(keyCode);
			return true;
		}
		if (this.selectedIndex == 1) {
			this.passwordField.handleKey(keyCode);
			return true;
		}
		this.confirmField.handleKey(keyCode);
		return true;
	}

	public boolean handleKeyReleased(int keyCode) {
		if (this.selectedIndex == 0) {
			TextInput.noKey();
		} else if (this.selectedIndex == 1) {
			TextInput.noKey();
		} else {
			TextInput.noKey();
		}
		return true;
	}

	public void onExit() {
	}

	public void onEvent(String event, Object[] data) {
		// The overlay is cast to the DownloadScreen started by the request; with no overlay the
		// event is ignored.
		if (event.equals("download_completed")) {
			if (this.overlay == null) {
				return;
			}
			DownloadScreen downloadScreen = (DownloadScreen) this.overlay;
			ApiResponse response = downloadScreen.getResponse();
			// A response of type "grid" opens a GridScreen in grid mode with its items built; any
			// other type opens a FormScreen. Both get this screen as parent and the download URL
			// as subtitle, and overlay is cleared before navigating.
			if (response.type != null && "grid".equals(response.type)) {
				GridScreen gridScreen = new GridScreen();
				gridScreen.loaded = true;
				gridScreen.showPrompt(response);
				gridScreen.gridMode = true;
				gridScreen.setParent(this);
				gridScreen.onDialogResult(response);
				gridScreen.buildItems();
				gridScreen.subtitle = downloadScreen.getUrl();
				this.overlay = null;
				AppController.instance.getNavigator().show(gridScreen);
			} else {
				FormScreen formScreen = new FormScreen();
				formScreen.loaded = true;
				formScreen.showPrompt(response);
				formScreen.setParent(this);
				formScreen.onDialogResult(response);
				formScreen.subtitle = downloadScreen.getUrl();
				this.overlay = null;
				AppController.instance.getNavigator().show(formScreen);
			}
		}
		// These events come from dialogs and downloads; "exit" comes from the Yes button of the
		// exit dialog.
		if ("cancel".equals(event) || "close".equals(event) || "download_canceled".equals(event)) {
			this.overlay = null;
		} else if ("exit".equals(event)) {
			AppController.instance.exit();
		}
	}

	public void onCommand(ObjectHolder action) {
		// Soft commands and menu items share this callback; soft commands are told apart by type
		// and return early, so every other value is cast to MenuItem.
		if (action.getValue() instanceof SoftCommand) {
			switch (((SoftCommand) action.getValue()).getId()) {
			case 0: {
				LoginScreen loginScreen = new LoginScreen();
				AppController.instance.getNavigator().show(loginScreen);
				break;
			}
			case 13:
				// Passes -128 to the handleKey of whichever input selectedIndex points at.
				if (this.selectedIndex == 0) {
					this.accountField.handleKey(-128);
					break;
				}
				if (this.selectedIndex == 1) {
					this.passwordField.handleKey(-128);
					break;
				}
				this.confirmField.handleKey(-128);
				break;
			}

			return;
		}

		switch (((MenuItem) action.getValue()).getId()) {
		case 1:
			submitRegistration();
			break;
		case 9: {
			LoginScreen loginScreen = new LoginScreen();
			AppController.instance.getNavigator().show(loginScreen);
			break;
		}
		case 14: {
			ForgotPasswordScreen forgotPasswordScreen = new ForgotPasswordScreen();
			AppController.instance.getNavigator().show(forgotPasswordScreen);
			break;
		}
		case 1212:
			ActionLink.dial(Localizer.get("HOTLINE"));
			break;
		case 0:
			// The figure shown is transferred bytes divided by 1024 and then by 2 in integer
			// arithmetic: 10240 bytes gives 10, then 5.
			int amt = (ServiceManager.instance.bytesTransferred / 1024) / 2;
			String hint = "Bạn đã sử dụng " + amt + "Kb. Bạn có chắc chắn muốn thoát không?";
			this.overlay = Platform.showDialog(hint, this, "Có", "exit", "Không", "close", 1);
			break;
		default:
			// Ids not listed above get a dialog closed through "close".
			this.overlay = Platform.showDialog("Chức năng này sẽ hoạt động trong phiên bản tới", this, "", "", "Đóng", "close", 0);
			break;
		}
	}

}
