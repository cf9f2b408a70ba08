package com.app;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import lib.controller.Platform;
import unnamed.JsonObject;
import unnamed.Localizer;
import unnamed.RecordStorage;

/**
 * App-wide settings. loadConfig fills them at start, and saveConfig stores the user options as
 * JSON with every value quoted.
 */
public final class AppConfig {

	// Link API chính
	public static String baseUrl = "http://localhost/app/mobile.sms?bn=test";
	public static String host = "203.0.113.10";

	public static boolean debugEnabled = false;

	// Mã giới thiệu
	public static String refCode = "null";

	public static String inMemoryData;

	public static String cacheData;

	public static String lastStatus;

	// Session user
	public static String sessionId = "null";

	public static int atv = 0;

	// Kiểu hiển thị
	public static int themeMode = 0;

	// ===== Cấu hình hiển thị =====

	// Số lượng item hiển thị
	public static int numberShown = 5;

	// Bật âm thanh
	public static int soundEnable = 1;

	// Bật rung
	public static int vibrateEnable = 1;

	// Số lượng media
	public static int mediaCount = 0;

	// Hiện ảnh
	public static int showEnable = 1;

	// Trạng thái hiển thị ảnh (chuỗi)
	public static String showImagesFlag;

	public static int thumbMedia = 1;

	// Phiên bản ứng dụng
	public static String appVersion;

	public static int volume = 10;

	// Kiểu layout
	public static int layoutMode = 0;

	// Đường dẫn file mặc định
	private static String mediaPath = "";

	public static Vector imageList = new Vector();

	// Tài khoản và mật khẩu đã lưu (gim_usr, gim_pwd)
	public static String savedUsername;
	public static String savedPassword;

	// Trạng thái đăng ký
	public static int registerState = 0;

	// Số điện thoại đã nhập
	public static String phoneNumber;

	// Load file config
	public static void loadConfig(MIDlet midlet) {
		try {

			// Đọc từ localization
			String value;

			// Host
			value = Localizer.get("HOST");
			// A value of "???" is treated as absent, and the default stays.
			if (!"???".equals(value)) {
				host = value;
			}

			// Base URL
			value = Localizer.get("BASE_URL");
			if (!("???").equals(value)) {
				baseUrl = value;
			}

			// Refcode
			value = Localizer.get("REF_CODE");
			if (!"???".equals(value)) {
				refCode = value;
			}

			// Đọc từ JAD
			value = midlet.getAppProperty("Host");
			// JAD properties are read after the localized values, so they override them.
			if (value != null) {
				host = value;
			}

			value = midlet.getAppProperty("Base-URL");
			if (value != null) {
				baseUrl = value;
			}

			value = midlet.getAppProperty("Ref-Code");
			if (value != null) {
				refCode = value;
			}

			value = midlet.getAppProperty("MIDlet-Version");
			// A missing or empty version falls back to "3.0.0".
			if (value == null || value.equals("")) {
				value = "3.0.0";
			}
			appVersion = value;

			// Giá trị mặc định
			themeMode = 0;
			// These defaults are reset before the saved config is read, so saved keys override
			// them. soundEnable and vibrateEnable are not reset here.
			numberShown = 5;
			mediaCount = 0;
			showEnable = 1;
			thumbMedia = 1;

			// Load config lưu trên máy
			readSavedConfig();

			RecordStorage.getInstance();

			// Đọc bản ghi gim_stock
			try {
				// A missing record or any error ends loading quietly.
				byte[] bytes = RecordStorage.readRecord("gim_stock", "");

				if (bytes == null) {
					return;
				}

				ActionLink.addToList(new String(bytes));

			} catch (Exception e) {
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Đọc cấu hình đã lưu
	private static boolean readSavedConfig() {

		String data = RecordStorage.getInstance().loadConfig();

		if (data == null || data.equals("")) {
			return false;
		}

		try {

			JsonObject json = new JsonObject(data);

			// type
			if (json.has("type")) {
				// Values are stored as strings. A non-numeric value throws and returns false,
				// while fields already parsed keep their new values.
				themeMode = Integer.parseInt(json.getString("type"));
			}

			if (json.has("number")) {
				numberShown = Integer.parseInt(json.getString("number"));
			}

			if (json.has("number_media")) {
				mediaCount = Integer.parseInt(json.getString("number_media"));
			}

			if (json.has("show")) {
				showEnable = Integer.parseInt(json.getString("show"));
			}

			if (json.has("sound_enable")) {
				soundEnable = Integer.parseInt(json.getString("sound_enable"));
			}

			if (json.has("vibrate")) {
				vibrateEnable = Integer.parseInt(json.getString("vibrate"));
			}

			if (json.has("atv")) {
				atv = Integer.parseInt(json.getString("atv"));
			}

			if (json.has("viewMode")) {
				layoutMode = Integer.parseInt(json.getString("viewMode"));
			}

			if (json.has("defaultFilePath")) {
				mediaPath = json.getString("defaultFilePath");
			}

			if (json.has("thumbMedia")) {
				thumbMedia = Integer.parseInt(json.getString("thumbMedia"));
			}

			return true;

		} catch (Exception e) {
			return false;
		}
	}

	// Lưu cấu hình
	public static boolean saveConfig() {

		String json = "";

		// Every value is written quoted, which is why readSavedConfig reads them with getString
		// and then parseInt.
		json += "{\"type\":\"" + themeMode + "\"";

		json += ",\"number\":\"" + numberShown + "\"";

		json += ",\"sound_enable\":\"" + soundEnable + "\"";

		json += ",\"vibrate\":\"" + vibrateEnable + "\"";

		json += ",\"number_media\":\"" + mediaCount + "\"";

		json += ",\"atv\":\"" + atv + "\"";

		json += ",\"viewMode\":\"" + layoutMode + "\"";

		json += ",\"defaultFilePath\":\"" + mediaPath + "\"";

		json += ",\"thumbMedia\":\"" + thumbMedia + "\"";

		// "show" closes the object, so it must stay the last entry.
		json += ",\"show\":\"" + showEnable + "\"}";

		try {
			return RecordStorage.getInstance().saveConfig(json);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// Kiểm tra màn ngang
	public static boolean isLandscape() {

		// A square screen counts as portrait.
		if (Platform.width > Platform.height) {
			return true;
		}

		return false;
	}
}
