package com.app;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import lib.controller.Platform;
import lib.controller.ScreenManager;
import unnamed.ApiResponse;
import unnamed.BaseScreen;
import unnamed.BatchDownloader;
import unnamed.SoftCommand;
import unnamed.DownloadListener;
import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.MenuListener;
import unnamed.ObjectHolder;
import unnamed.PaintHelper;
import unnamed.ProgressBar;
import unnamed.RecordStorage;
import unnamed.TextBlock;
import unnamed.Theme;
import unnamed.ThemeConfig;
import unnamed.UrlItem;

/**
 * Downloads the theme images, stores each one under its file name, saves the theme, then returns
 * home. Stop aborts the download.
 */
public final class LoadingScreen extends BaseScreen implements MenuListener,
		DownloadListener {

	// JSON theme tai ve
	private JsonObject themeJson;

	private TextBlock infoPanel;

	private ProgressBar loadingBar;

	private BatchDownloader loaderThread;

	private ThemeConfig themeData;

	// Cờ đã có theme hay chưa
	private boolean hasTheme = false;

	public final void onEnter() {
	}

	// Constructor: hiển thị màn loading
	public LoadingScreen() {

		// Tạo panel thông báo
		this.infoPanel = new TextBlock();

		// Font và căn giữa
		this.infoPanel.setFont(Platform.whiteFont());
		this.infoPanel.setAnchor(Graphics.HCENTER | Graphics.TOP);

		// Nội dung thông báo
		this.infoPanel.setText("Đang cập nhật dịch vụ, xin vui lòng đợi",
				false);

		// Đặt vị trí dưới tiêu đề
		this.infoPanel.setX(Theme.headHeight);

		// Layout must run before getHeight is read, because the bar's y position depends on it.
		this.infoPanel.layout();

		// Tính vị trí thanh loading
		int y = this.infoPanel.getHeight() + this.infoPanel.getX();

		// Tạo progress bar
		this.loadingBar = new ProgressBar(y, "");

		// Command dừng
		SoftCommand cmd = new SoftCommand(1, "Dừng");

		setRightCommand(cmd);
		super.addMenuListener(this);

		// Theme mặc định
		JsonObject data = new JsonObject();

		JsonObject jsonTheme = new JsonObject();

		try {
			jsonTheme.put("bg_cl_img", "0x92b6ef");
			jsonTheme.put("bg_img",
					"http://media.example/img/theme/2/b_g.png");
			jsonTheme
					.put("ti_img",
							"http://media.example/img/theme/2/head_b_g.png");
			jsonTheme
					.put("ti_r_de_img",
							"http://media.example/img/theme/2/t_decor.png");
		} catch (JsonException e) {
			e.printStackTrace();
		}

		// Gán vào data
		try {
			data.putObject("theme", jsonTheme);
			data.put("vtheme", "4");
		} catch (JsonException e) {
		}
	}

	// Update progress bar
	public final void update(int delta) {
		this.loadingBar.update(delta);
	}

	// Vẽ màn loading
	public final void paintContent(PaintHelper g) {

		// Nền loading
		g.setColor(0x111111);
		g.fillRect(0, 0, Platform.width, Platform.height);

		// Vẽ thông báo
		this.infoPanel.render(g, false);

		// Vẽ loading bar
		this.loadingBar.paint(g);
	}

	// Xử lý key
	public final boolean handleKeyEvent(int keyCode) {

		if (super.handleKeyEvent(keyCode)) {
			return true;
		}

		return false;
	}

	// Xử lý command
	public final void onCommand(ObjectHolder holder) {

		if (!(holder.getValue() instanceof SoftCommand)) {
			return;
		}

		SoftCommand cmd = (SoftCommand) holder.getValue();
		int id = cmd.getId();

		switch (id) {

		// Dừng
		case 1:

			// Nếu đang download → hủy
			if (this.loaderThread != null) {
				// Aborted and cleared, so a repeated Stop finds no download to abort.
				this.loaderThread.abort();
				this.loaderThread = null;
			}

			// Về trang chính
			ServiceManager.instance.showHome();

			break;
		default:
			break;
		}
	}

	// Event từ hệ thống
	public final void onEvent(String event, Object[] args) {

		// Download hoàn tất
		if (event.equals("download_completed")) {
		}

		// Lỗi download
		else if ("download_error".equals(event)) {
		}

		// Đóng dialog
		else if (event.equals("close")) {
			this.overlay = null;
		}

		// Nút back
		else if (event.equals("back")) {

			// With no parent, back does nothing.
			if (this.parent != null) {
				ScreenManager.instance.getDisplay().show(this.parent);
			}
		}
	}

	// Xử lý sau khi load xong
	public final void onDialogResult(ApiResponse response) {
		ServiceManager.instance.showDetail(response, true);
	}

	// Load theme từ JSON
	public final void loadTheme(JsonObject data) {

		this.themeJson = data;

		Vector items = new Vector();

		// Parse theme
		this.themeData = ThemeConfig.fromStorage(this.themeJson);

		// Set before the downloads start, so finishAndReturn saves the parsed theme once they end.
		this.hasTheme = true;

		// Background
		String bgUrl = this.themeData.bgImage;
		// The theme keeps the fileNameOf result as its storage key, and the UrlItem keeps the full
		// URL as the download source.
		this.themeData.bgImage = ActionLink.fileNameOf(bgUrl);

		items.addElement(new UrlItem(this.themeData.bgImage, bgUrl));

		// Header
		String headUrl = this.themeData.tiImage;
		this.themeData.tiImage = ActionLink.fileNameOf(headUrl);

		items.addElement(new UrlItem(this.themeData.tiImage, headUrl));

		// Nếu có header rolling
		if (!"".equals(this.themeData.tiRollImage)) {

			headUrl = this.themeData.tiRollImage;
			this.themeData.tiRollImage = ActionLink.fileNameOf(headUrl);

			items.addElement(new UrlItem(this.themeData.tiRollImage, headUrl));
		}

		// Nếu có file cần tải
		if (items.size() > 0) {

			this.loaderThread = new BatchDownloader(this);

			this.loaderThread.setItems(items);
			this.loaderThread.start();

		} else {

			// Không cần tải → hoàn tất
			this.finishAndReturn();
		}
	}

	// Khi load xong 1 item
	public final void onItemLoaded(UrlItem item, byte[] data) {
		// The old record is deleted first, so the key holds only the newly downloaded bytes.
		RecordStorage.getInstance().deleteImage(item.key);
		RecordStorage.getInstance().saveImage(data, item.key);
	}

	// Khi load xong tất cả
	public final void onFinished() {
		// After "Dừng" the downloader still ends here; the aborted theme is not saved.
		if (this.loaderThread != null) {
			this.finishAndReturn();
		}
	}

	// Kết thúc loading
	private void finishAndReturn() {

		// Lưu theme nếu có
		if (this.hasTheme) {
			// By now themeData holds file names rather than URLs, so the saved theme points at the
			// locally stored images.
			ServiceManager.instance.themeData = this.themeData;
			ServiceManager.instance.saveTheme();
		}

		// Về trang chính
		ServiceManager.instance.showHome();
	}
}
