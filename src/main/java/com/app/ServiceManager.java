/*
 * A single shared instance holds app-wide state: the item list and cache, the current theme, a
 * ready flag and a byte counter. It builds the query suffix sent with requests from AppConfig and
 * Platform values, turns JSON item arrays into ImageItem arrays, and routes navigation back to one
 * cached home grid. saveTheme writes themeData through RecordStorage, so themeData must be set
 * first, as LoadingScreen does before calling it.
 */
package com.app;

import java.util.Hashtable;
import java.util.Vector;

import lib.controller.ScreenManager;
import unnamed.ApiResponse;
import unnamed.BaseScreen;
import unnamed.SoftCommand;
import unnamed.ImageItem;
import unnamed.JsonArray;
import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.RecordStorage;
import unnamed.ThemeConfig;

public final class ServiceManager {

	// Instance toàn app
	public static ServiceManager instance = new ServiceManager();

	public Vector items = new Vector();

	public Hashtable itemCache = new Hashtable();

	public ThemeConfig themeData;

	public boolean ready;

	public int bytesTransferred = 0;

	public ServiceManager() {
		bytesTransferred = 0;
		ready = false;
	}

	// Tạo query string gửi lên server
	public static String buildQuery() {

		StringBuffer sb = new StringBuffer();

		// Every parameter starts with "&", so the result is meant to follow a URL that already has
		// a query part.
		sb.append("&sid=").append(AppConfig.sessionId);
		sb.append("&refcode=").append(AppConfig.refCode);
		sb.append("&v=").append(AppConfig.appVersion);

		sb.append("&w=").append(lib.controller.Platform.width);
		sb.append("&h=").append(lib.controller.Platform.height);

		return sb.toString();
	}

	// Parse ds item tu json
	public static ImageItem[] parseItems(JsonArray array) {
		ImageItem[] result = null;
		try {
			// If a JsonException occurs partway, the slots from the failing node onward stay null
			// and the partly filled array is still returned.
			result = new ImageItem[array.size()];

			for (int i = 0; i < result.length; i++) {

				JsonObject node = array.get(i);

				// The JSON "id" becomes the item's level, which is what findItemById matches.
				int level = node.getInt("id");
				String name = node.getString("title");

				JsonObject image = node.getObject("avatar");
				String imageUrl = image.getString("src");
				int w = image.getInt("w");
				int h = image.getInt("h");

				JsonObject action = node.getObject("action");
				String actionData = action.getString("url");

				ImageItem item = new ImageItem(name, actionData, level, w, h,
						imageUrl);

				item.data = action;

				if (node.has("mark")) {
					node.getObject("mark");
				}

				result[i] = item;
			}

			return result;

		} catch (JsonException e) {
			e.printStackTrace();
		}

		return result;
	}

	/** The home page; a grid built as home (loaded) puts itself here. */
	BaseScreen currentPage;

	// Hiển thị trang home
	public final void showHome() {
		showDetail(null, false);
	}

	// Hiển thị chi tiết
	public final void showDetail(ApiResponse response, boolean rebuild) {

		// The first call builds the grid, feeds it the response (null when coming from showHome),
		// and caches it. Later calls reuse it, and rebuild=true rebuilds its items and sets the
		// exit command.
		if (currentPage != null) {

			if (rebuild) {

				((GridScreen) currentPage).buildItems();

				SoftCommand close = new SoftCommand(-999999, "Thoát");

				currentPage.setRightCommand(close);
			}

			ScreenManager.instance.getDisplay().show(currentPage);

		} else {
			GridScreen newPage = new GridScreen();
			newPage.gridMode = true;

			newPage.onDialogResult(response);
			newPage.buildItems();

			newPage.setParent(newPage);
			currentPage = newPage;

			ScreenManager.instance.getDisplay().show(newPage);
		}
	}

	public static ImageItem findItemById(int level, ImageItem[] items) {
		ImageItem found = null;
		// A linear scan returns the first item with that level, or null if none matches.
		for (int i = 0; i < items.length; i++) {
			if (items[i].level == level) {
				found = items[i];
				break;
			}
		}
		return found;
	}

	// Lưu theme vào bộ nhớ
	public final void saveTheme() {

		// Convert theme -> JSON
		JsonObject json = themeData.toStorage();

		String data = json.toString();

		RecordStorage.getInstance().saveTheme(data);
	}
}
