package com.app;


import lib.controller.Platform;
import unnamed.BaseScreen;
import unnamed.SoftCommand;
import unnamed.ConfigOptions;
import unnamed.Localizer;
import unnamed.MenuListener;
import unnamed.ObjectHolder;
import unnamed.OptionItem;
import unnamed.PaintHelper;
import unnamed.ScreenProxy;
import unnamed.SlideTransition;
import unnamed.Theme;
import unnamed.ViewPager;

/**
 * Settings screen that edits copies of the AppConfig values. Left and right cycle each option, and
 * the values are written back to AppConfig only when the agree command (id 0) is chosen.
 */
public final class ConfigScreen extends BaseScreen implements MenuListener {

	// Các item option
	private ViewPager menu;
	private OptionItem soundOption;
	private OptionItem vibrateOption;
	private OptionItem showImageOption;
	private OptionItem messageCountOption;

	// Option đang hiển thị
	private int soundIndex;
	private int vibrateIndex;
	private int messageCountIndex;
	private int showImageIndex;
	private int thumbIndex;

	// Constructor: tạo giao diện cấu hình
	public ConfigScreen() {

		// Lấy cấu hình hiện tại từ AppConfig
		// Saved config values are used directly as indexes into the ConfigOptions arrays. A stored
		// value outside an array's range makes this constructor throw.
		messageCountIndex = AppConfig.numberShown;

		showImageIndex = AppConfig.showEnable;

		thumbIndex = AppConfig.thumbMedia;

		soundIndex = AppConfig.soundEnable;

		vibrateIndex = AppConfig.vibrateEnable;

		// ===== Khởi tạo các option =====

		soundOption = new OptionItem("Tiếng động khi Chat",
				ConfigOptions.sounds[AppConfig.soundEnable], 1);

		vibrateOption = new OptionItem("Chế độ rung khi Chat",
				ConfigOptions.vibrates[AppConfig.vibrateEnable], 1);

		messageCountOption = new OptionItem("Số tin hiển thị trong dịch vụ",
				ConfigOptions.messageCounts[messageCountIndex], 1);

		showImageOption = new OptionItem("Hiện ảnh trong dịch vụ",
				ConfigOptions.showImages[showImageIndex], 1);

		new OptionItem("Hiện ảnh trong d.vụ",
				ConfigOptions.thumbs[thumbIndex], 1);

		// ===== Tạo menu chính =====
		int top = Theme.headHeight;
		// The menu fills the space between the header and the bottom bar. For example, a height of
		// 320 with a head of 40 and a load bar of 30 gives 250.
		int height = Platform.height
				- top - Theme.loadHeight;

		menu = new ViewPager(top, height, this);

		// Thêm option vào menu
		menu.add(soundOption);
		menu.add(vibrateOption);
		menu.add(messageCountOption);
		menu.add(showImageOption);

		// Đặt chế độ cho các option
		soundOption.setMode(1);
		messageCountOption.setMode(1);
		showImageOption.setMode(1);
		vibrateOption.setMode(1);

		// Focus and activation come after all items are added, so the first option is the one
		// focused.
		menu.focusFirst();
		menu.activate();
		menu.layout();

		this.setTabs(new ScreenProxy[] { new ScreenProxy(menu) });
		this.setCurrentTab(0);

		// Command đồng ý
		SoftCommand ok = new SoftCommand(0, Localizer.get("COMMON_AGREE"));
		this.setLeftCommand(ok);

		// Command quay lại
		SoftCommand back = new SoftCommand(1, Localizer.get("COMMON_BACK"));
		this.setRightCommand(back);

		// Đăng ký xử lý sự kiện
		super.addMenuListener(this);

		// Transition
		this.setTransition(new SlideTransition(4));
	}

	// Khi vào màn này
	public final void onEnter() {
	}

	// Vẽ giao diện
	public final void paintContent(PaintHelper g) {
		this.menu.paint(g);
	}

	// ================= COMMAND ==================
	public final void onCommand(ObjectHolder object) {

		// Payloads that are not commands are ignored.
		if (!(object.getValue() instanceof SoftCommand)) {
			return;
		}

		SoftCommand cmd = (SoftCommand) object.getValue();
		boolean saved;

		int id = cmd.getId();

		switch (id) {

		// Đồng ý → lưu config
		case 0:

			// Lưu option vào AppConfig
			AppConfig.numberShown = this.messageCountIndex;
			// Only these four fields change here. themeMode, mediaCount, thumbMedia and the other
			// fields keep their loaded values and are saved unchanged.
			AppConfig.soundEnable = this.soundIndex;
			AppConfig.vibrateEnable = this.vibrateIndex;
			AppConfig.showEnable = this.showImageIndex;

			// showImagesFlag mirrors showEnable as a string: 1 gives "true", and any other value
			// gives "false".
			if (AppConfig.showEnable == 1) {

				// Bật hiển thị ảnh
				AppConfig.showImagesFlag = "true";

			} else {
				// Tắt hiển thị ảnh
				AppConfig.showImagesFlag = "false";
			}

			// Lưu config
			saved = AppConfig.saveConfig();

			// Nếu lưu OK
			if (saved) {
				// Both outcomes open a dialog whose "close" action clears overlay in onEvent.
				overlay = Platform.showDialog(
						Localizer.get("CONFIG_SAVE_OK"), this, "", "",
						Localizer.get("COMMON_CLOSE"), "close");
			} else {
				// Nếu lỗi
				overlay = Platform.showDialog(
						Localizer.get("CONFIG_SAVE_FAIL"), this, "", "",
						Localizer.get("COMMON_CLOSE"), "close");
			}

			break;

		// Quay lại màn chính
		case 1:
			ServiceManager.instance.showHome();
			break;
		}
	}

	// ================= EVENT ==================
	public final void onEvent(String event, Object[] args) {

		// Xử lý khi nhấn qua trái
		if (event.equals("left") && args[0] instanceof OptionItem) {

			OptionItem item = (OptionItem) args[0];

			// Âm thanh
			if (item == this.soundOption) {

				// Moving left wraps backward from index 0 to the last entry. With 3 entries the
				// sequence is 0, 2, 1, 0.
				if (soundIndex == 0) {
					soundIndex = ConfigOptions.sounds.length - 1;
				} else {
					soundIndex--;
				}

				soundOption.setValue(ConfigOptions.sounds[soundIndex]);
			}

			// Rung
			if (item == this.vibrateOption) {

				if (vibrateIndex == 0) {
					vibrateIndex = ConfigOptions.vibrates.length - 1;
				} else {
					vibrateIndex--;
				}

				vibrateOption.setValue(ConfigOptions.vibrates[vibrateIndex]);
			}

			// Số tin
			if (item == this.messageCountOption) {

				if (messageCountIndex == 0) {
					messageCountIndex = ConfigOptions.messageCounts.length - 1;
				} else {
					messageCountIndex--;
				}

				messageCountOption
						.setValue(ConfigOptions.messageCounts[messageCountIndex]);
			}

			// Hiện ảnh
			if (item == this.showImageOption) {

				if (showImageIndex == 0) {
					showImageIndex = 1;
				} else {
					showImageIndex = 0;
				}

				showImageOption
						.setValue(ConfigOptions.showImages[showImageIndex]);
			}
		}

		// Xử lý khi nhấn qua phải
		else if (event.equals("right") && args[0] instanceof OptionItem) {

			OptionItem item = (OptionItem) args[0];

			if (item == this.soundOption) {

				// Moving right wraps forward from the last index back to 0. With 3 entries the
				// sequence is 0, 1, 2, 0.
				if (soundIndex == ConfigOptions.sounds.length - 1) {
					soundIndex = 0;
				} else {
					soundIndex++;
				}

				soundOption.setValue(ConfigOptions.sounds[soundIndex]);
			}

			if (item == this.vibrateOption) {

				if (vibrateIndex == ConfigOptions.vibrates.length - 1) {
					vibrateIndex = 0;
				} else {
					vibrateIndex++;
				}

				vibrateOption.setValue(ConfigOptions.vibrates[vibrateIndex]);
			}

			if (item == this.messageCountOption) {

				if (messageCountIndex == ConfigOptions.messageCounts.length - 1) {
					messageCountIndex = 0;
				} else {
					messageCountIndex++;
				}

				messageCountOption
						.setValue(ConfigOptions.messageCounts[messageCountIndex]);
			}

			if (item == this.showImageOption) {

				if (showImageIndex == ConfigOptions.showImages.length - 1) {
					showImageIndex = 0;
				} else {
					showImageIndex++;
				}

				showImageOption
						.setValue(ConfigOptions.showImages[showImageIndex]);
			}
		}

		// Khi tải xong
		else if (event.equals("download_completed")) {
		}

		// Đóng dialog
		else if (event.equals("close")) {
			// Clearing overlay dismisses the save-result dialog.
			this.overlay = null;
		}
	}

	// ================= UPDATE ==================
	public final void update(int delta) {
		super.update(delta);
		// Base update runs first, then the menu gets the delta.
		this.menu.tick(delta);
	}
}
