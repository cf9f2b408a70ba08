/*
 * Presents the login form: account and password inputs with a menu. Submitting saves the typed
 * credentials to record storage and sends them as a login request through ActionLink. focusIndex,
 * 0 for account and 1 for password, decides which input is highlighted, which one receives typed
 * keys and which one the delete command acts on. Building the screen loads the saved credentials
 * into AppConfig and sets auto-login to false. When the request's download completes, onEvent
 * opens a loaded GridScreen or FormScreen from the response with this screen as parent.
 */
package com.app;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import lib.controller.MainMidlet;
import lib.controller.Platform;
import unnamed.ApiResponse;
import unnamed.BaseScreen;
import unnamed.SoftCommand;
import unnamed.DownloadScreen;
import unnamed.Localizer;
import unnamed.MenuItem;
import unnamed.MenuListener;
import unnamed.ObjectHolder;
import unnamed.PaintHelper;
import unnamed.RecordStorage;
import unnamed.TextInput;
import unnamed.TextLayout;
import unnamed.Theme;
import unnamed.ItemList;

public final class LoginScreen extends BaseScreen implements MenuListener {

	private TextInput passwordField;
	private TextInput usernameField;
	private TextLayout textRenderer;
	private int fieldX;
	private int fieldY;
	/**
	 * Only 0 (account) and 1 (password) are ever assigned.
	 */
	private int focusIndex;

	public LoginScreen() {
		textRenderer = Platform.getTextLayout();
		fieldX = 0;
		fieldY = 0;
		ItemList list;
		focusIndex = 0;
		title = "Main Menu";
		// Clears the account name that GridScreen shows after a login.
		Theme.currentTitle = null;
		
		AppConfig.savedUsername = RecordStorage.getInstance().loadString("gim_usr");
		AppConfig.savedPassword = RecordStorage.getInstance().loadString("gim_pwd");
		
		// Auto-login is set to 'false' every time this screen is built; GridScreen sets it back to
		// 'true' when a response carries account data.
		RecordStorage.getInstance().saveString("false", "gim_autologin");
		
		Image icon = Theme.loginIcon;
		int totalWidth = Platform.screenWidth * 3 / 5;
		// Centres 84 + icon height + 25 pixels; e.g. a 320-high screen with a 40-pixel icon gives
		// (320 - 149) / 2 = 85.
		fieldY = (Platform.screenHeight - (84 + icon.getHeight() + 25)) / 2;
		fieldX = (Platform.screenWidth - totalWidth) / 2;
		usernameField = new TextInput(fieldX, fieldY, totalWidth, Platform.getInputHeight());
		usernameField.setTitle("Tài khoản");
		// The password input sits 47 pixels below the account input's top; fieldY then moves
		// another 62 to where the icon and caption are drawn.
		fieldY += 47;
		passwordField = new TextInput(fieldX, fieldY, totalWidth, Platform.getInputHeight());
		passwordField.setTitle("Mật khẩu");
		passwordField.setMasked(true);
		fieldY += 62;
		list = new ItemList();
		// Ids are handled by onCommand: 1 submits, 200 opens LoginMenu, 14 opens
		// ForgotPasswordScreen, 1212 dials the hotline and 0 asks to exit.
		list.addItem(new MenuItem(1, "Đăng nhập"));
		list.addItem(new MenuItem(200, "Đăng ký mới"));
		list.addItem(new MenuItem(14, "Quên mật khẩu?"));
		list.addItem(new MenuItem(1212, "Trợ giúp"));
		list.addItem(new MenuItem(0, "Thoát"));
		addMenuItems(list);
		setRightCommand(new SoftCommand(13, "Xóa"));
		super.addMenuListener(this);
	}

	public void update(int dt) {
		super.update(dt);
		if (passwordField != null) {
			passwordField.updateCursorBlink();
		}
		if (usernameField != null) {
			usernameField.updateCursorBlink();
		}
	}

	public void onEnter() {
	}

	public void paint(PaintHelper p, boolean fullRedraw) {
		super.paint(p, fullRedraw);
	}

	public void paintContent(PaintHelper p) {
		Image image = Theme.loginIcon;
		p.drawImage(image, 8, fieldY, 0);
		String msg = "Dùng chung hệ thống tài khoản của Gamehub.example";
		if (Platform.screenWidth < 320) {
			msg = "Dùng chung tài khoản Gamehub.example";
		}
		Vector lines = textRenderer.wrapText(msg, Platform.screenWidth - (image.getWidth() + Theme.headPadding.left + 10));
		textRenderer.drawLines(p, lines, 18 + image.getWidth(), fieldY + 4, textRenderer.lineHeight());
		// Focus is applied at paint time from focusIndex, so a key that changes focus shows up on
		// the next repaint.
		if (focusIndex == 0) {
			passwordField.setFocused(false);
			usernameField.setFocused(true);
		}
		if (focusIndex == 1) {
			usernameField.setFocused(false);
			passwordField.setFocused(true);
		}
		passwordField.paint(p);
		usernameField.paint(p);
	}

	private void submitLogin() {
		// If either field is empty, a dialog is shown and nothing is stored or sent.
		if ("".equals(passwordField.getText()) || "".equals(usernameField.getText())) {
			overlay = Platform.showDialog("Bạn chưa nhập đầy đủ thông tin.", this, "", "", "Đóng", "close", 1);
		} else {
			// Credentials are stored before encoding, so they are kept even if encoding then
			// fails.
			RecordStorage.getInstance().saveString(usernameField.getText(), "gim_usr");
			RecordStorage.getInstance().saveString(passwordField.getText(), "gim_pwd");
			String usr;
			String pwd;
			try {
				usr = ActionLink.urlEncode(usernameField.getText());
				pwd = ActionLink.urlEncode(passwordField.getText());
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			// Both encoded values are passed as the usr and pwd parameters of a login request.
			ActionLink link = new ActionLink("aURL","&type=login&usr="+usr+"&pwd="+pwd, this);
			link.execute();
		}
	}

	public boolean handleKeyEvent(int key) {
		if (super.handleKeyEvent(key)) {
			return true;
		}
		// Key codes -16 and 10 submit and return false, as on the recovery screen.
		if (key == -16 || key == 10) {
			submitLogin();
			return false;
		}
		switch (key) {
			// With only two inputs, -1 and -2 both move focus to the other input.
			case -1:
				if (focusIndex == 1) {
					focusIndex = 0;
				} else {
					focusIndex = 1;
				}
				return false;
			case -2:
				if (focusIndex == 0) {
					focusIndex = 1;
				} else {
					focusIndex = 0;
				}
				return false;
		}
		if (focusIndex == 0) {
			usernameField.handleKey(key);
		} else {
			passwordField.handleKey(key);
		}
		return true;
	}

	/**
	 * The release goes only to the focused input.
	 */
	public boolean handleKeyReleased(int key) {
		if (focusIndex == 0) {
			usernameField.noKey();
		} else {
			passwordField.noKey();
		}
		return true;
	}

	public void onExit() {
	}

	public void onEvent(String eventId, Object[] data) {
		if (eventId.equals("download_completed")) {
			if (overlay == null) {
				return;
			}
			DownloadScreen downloadScreen = (DownloadScreen) overlay;
			ApiResponse response = downloadScreen.getResponse();
			if (response.type != null && "grid".equals(response.type)) {
				GridScreen grid = new GridScreen();
				// Set before onDialogResult, so the new screen becomes the current page and offers
				// Quit instead of Back.
				grid.loaded = true;
				grid.showPrompt(response);
				grid.gridMode = true;
				grid.setParent(this);
				grid.onDialogResult(response);
				grid.buildItems();
				grid.subtitle = downloadScreen.getUrl();
				overlay = null;
				MainMidlet.instance.getNavigator().show(grid);
			} else {
				FormScreen form = new FormScreen();
				form.loaded = true;
				form.showPrompt(response);
				form.setParent(this);
				form.onDialogResult(response);
				form.subtitle = downloadScreen.getUrl();
				overlay = null;
				MainMidlet.instance.getNavigator().show(form);
			}
		}
		// This is a separate if, so it is still checked after a completion, where no branch
		// matches.
		if ("cancel".equals(eventId) || "close".equals(eventId) || "download_canceled".equals(eventId)) {
			overlay = null;
		} else if ("exit".equals(eventId)) {
			MainMidlet.instance.exit();
		}
	}

	public void onCommand(ObjectHolder sender) {
		if (sender.getValue() instanceof SoftCommand) {
			int c = ((SoftCommand) sender.getValue()).getId();
			switch (c) {
				// Delete acts on whichever input has focus.
				case 13:
					if (focusIndex == 0) {
						usernameField.handleKey(-128);
					} else {
						passwordField.handleKey(-128);
					}
					break;
				case 0:
					overlay = Platform.showDialog(Localizer.get("EXIT_CONFIRM"), this, Localizer.get("YES"), "exit", Localizer.get("NO"), "close", 1);
					break;
			}
		} else {
			int c = ((MenuItem) sender.getValue()).getId();
			switch (c) {
				case 0:
					// Shows bytesTransferred / 1024 / 2 as Kb; e.g. 102400 bytes shows 50Kb.
					overlay = Platform.showDialog("Bạn đã sử dụng " + ServiceManager.instance.bytesTransferred / 1024 / 2 + "Kb. Bạn có chắc chắn muốn thoát không?", this, "Có", "exit", "Không", "close", 1);
					break;
				case 1:
					submitLogin();
					break;
				case 200:
					LoginMenu screen = new LoginMenu();
					MainMidlet.instance.getNavigator().show(screen);
					break;
				case 14:
					// Opens the recovery screen, which links back here through its menu id 9.
					ForgotPasswordScreen recovery = new ForgotPasswordScreen();
					MainMidlet.instance.getNavigator().show(recovery);
					break;
				case 1212:
					ActionLink.dial(Localizer.get("HOTLINE"));
					break;
				default:
					overlay = Platform.showDialog("Chức năng này sẽ hoạt động trong phiên bản tới", this, "", "", "Đóng", "close", 0);
					break;
			}
		}
	}
}
