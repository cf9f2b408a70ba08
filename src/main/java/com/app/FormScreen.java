/*
 * Turns a reply into a paged list screen. onDialogResult picks the pages and resets to the first,
 * and showPage rebuilds the list from the current page through createItem while images are fetched
 * in the background and set on their items as they arrive. Options and toggles register in a
 * Request under their names, and the submit entry's action sends those values, either through an
 * "aSMS" link or as a loading request. A completed load opens a GridScreen or another FormScreen
 * with this one as parent, and a page holding a player entry also opens the player screen on
 * entry.
 */
package com.app;

import java.util.Vector;

import lib.controller.MainMidlet;
import lib.controller.Platform;
import unnamed.ActionItem;
import unnamed.ApiResponse;
import unnamed.BaseScreen;
import unnamed.BatchDownloader;
import unnamed.BinaryItem;
import unnamed.SoftCommand;
import unnamed.DownloadListener;
import unnamed.DownloadScreen;
import unnamed.Entity;
import unnamed.InfoItem;
import unnamed.JsonArray;
import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.LinkItem;
import unnamed.ListPane;
import unnamed.LoadingImageItem;
import unnamed.Localizer;
import unnamed.TableRow;
import unnamed.MenuItem;
import unnamed.MenuListener;
import unnamed.ObjectHolder;
import unnamed.OptionsItem;
import unnamed.Paragraph;
import unnamed.Request;
import unnamed.ScreenProxy;
import unnamed.TableItem;
import unnamed.TextItem;
import unnamed.Theme;
import unnamed.ToggleItem;
import unnamed.UrlItem;

/**
 * A service page for every reply that is not a grid: the items of the page pageIndex of
 * itemList, in a scrolling list. Left and right move between the pages of the reply; a submit
 * entry sends the values of the page's options and toggles with its action.
 */
public final class FormScreen extends BaseScreen implements MenuListener, DownloadListener {
	/**
	 * The list showPage builds; null until the first page is shown, which update checks.
	 */
	private ListPane list;
	private Request request;
	/**
	 * Pairs laid out flat: an image URL at each even index, and the item that receives it right
	 * after; the download keys point at the odd slots.
	 */
	private Vector images;
	private BatchDownloader downloader;
	/**
	 * Set by a "player" entry during showPage and read by onEnter; playerShown keeps the player
	 * screen to one opening per FormScreen.
	 */
	private boolean hasPlayer;
	private boolean playerShown;

	public FormScreen() {
		// The Back soft key; onCommand recognises it by the id -999999.
		setRightCommand(new SoftCommand(-999999, Localizer.get("COMMON_BACK")));
		super.addMenuListener(this);
	}

	public void onDialogResult(ApiResponse response) {
		// Without a screen object the reply is ignored and the page stays as it was.
		if (response.screen == null) {
			return;
		}
		try {
			if (response.screen.has("title")) {
				setTitle(response.screen.getString("title"));
			}
			// A frame with its own "frame" key means the reply carries several pages in item;
			// otherwise the frame alone becomes a one-page list.
			if (response.frame.has("frame")) {
				itemList = response.item;
			} else {
				itemList = new JsonArray().put(response.frame);
			}
			if (response.frame.has("menu")) {
				loadMenu(response.frame.getObject("menu"));
			}
		} catch (JsonException e) {
			e.printStackTrace();
		}
		// Reached even after a JSON error, so the page is rebuilt from whatever itemList holds by
		// then.
		arrowsEnabled = true;
		pageIndex = 0;
		showPage();
	}

	/** Builds the items of the page pageIndex. */
	private void showPage() {
		updateArrows();
		// The previous page's image batch is cancelled before images is replaced, since its keys
		// index into the old vector.
		stopDownloader();
		list = new ListPane(Theme.headHeight, Platform.screenHeight - Theme.barsHeight, this);
		navigator = list;
		request = new Request("");
		images = new Vector();
		try {
			// A JsonException from any entry ends the loop, so that entry and the ones after it
			// are left out while earlier ones stay.
			JsonArray items = itemList.get(pageIndex).getArray("item");
			for (int i = 0; i < items.size(); i++) {
				Entity entity = createItem(items.get(i));
				if (entity != null) {
					list.add(entity);
				}
			}
		} catch (JsonException e) {
			e.printStackTrace();
		}
		list.layout();
		list.focusFirst();
		list.activate();
		setTabs(new ScreenProxy[] { new ScreenProxy(list) });
		setCurrentTab(0);
		if (images.size() > 0) {
			Vector urls = new Vector();
			// Steps by two over the pairs; the key is i + 1, the slot of the item, e.g. the second
			// image's URL at 2 gets key "3" and onItemLoaded sets the item at 3.
			for (int i = 0; i < images.size(); i += 2) {
				urls.addElement(new UrlItem(String.valueOf(i + 1), (String) images.elementAt(i)));
			}
			downloader = new BatchDownloader(this);
			downloader.setItems(urls);
			downloader.start();
		}
	}

	private ActionLink link(JsonObject item) throws JsonException {
		// Every caller needs an "action" object with "type" and "url"; without one the whole entry
		// throws.
		JsonObject action = item.getObject("action");
		return new ActionLink(action.getString("type"), action.getString("url"), this);
	}

	private void loadImage(String url, BinaryItem item) {
		// Null or empty URLs add no pair, so the item keeps no image and the pairs stay aligned.
		if (url != null && !"".equals(url)) {
			images.addElement(url);
			images.addElement(item);
		}
	}

	private Entity createItem(JsonObject item) throws JsonException {
		String type = item.getString("type");
		if ("text".equals(type)) {
			return new TextItem(item.getString("text"));
		} else if ("info".equals(type)) {
			// The icon is optional here and defaults to empty, which loadImage skips; the link
			// type below reads icon as required.
			String icon = item.has("icon") ? item.getString("icon") : "";
			InfoItem info = new InfoItem(item.getString("label"), item.getString("value"), item.getString("key"), icon, 0,
					true);
			info.link = link(item);
			if (item.has("img") && !"".equals(item.getString("img"))) {
				info.imageUrl = item.getString("img");
			}
			info.setFocusable(true);
			loadImage(icon, info);
			return info;
		} else if ("link".equals(type)) {
			LinkItem linkItem = new LinkItem(item.getString("title"), item.getString("subtitle"), item.getString("value"));
			linkItem.link = link(item);
			linkItem.setFocusable(true);
			loadImage(item.getString("icon"), linkItem);
			return linkItem;
		} else if ("table".equals(type)) {
			// The rows are re-parsed into org.json to read nested arrays of strings; every row
			// gets the same link from the entry's action.
			org.json.JSONArray rows = new org.json.JSONArray(item.getArray("rows").toString());
			TableItem last = null;
			for (int r = 0; r < rows.length(); r++) {
				org.json.JSONArray cells = rows.getJSONArray(r);
				TableRow table = new TableRow();
				table.link = link(item);
				table.focusable = true;
				table.cells = new Paragraph[cells.length()];
				for (int c = 0; c < cells.length(); c++) {
					table.cells[c] = new Paragraph();
					table.cells[c].text = cells.getString(c);
					// Integer share of the width, e.g. 3 cells get 33 each, so a row can total
					// less than 100.
					table.cells[c].widthPercent = 100 / cells.length();
				}
				last = new TableItem(table);
				// All rows but the last go straight into the list; the last is returned so
				// showPage adds it like any other entry, and zero rows return null.
				if (r < rows.length() - 1) {
					list.add(last);
				}
			}
			return last;
		} else if ("image".equals(type)) {
			LoadingImageItem image = new LoadingImageItem("", item.getString("text"));
			loadImage(item.getString("src"), image);
			return image;
		} else if ("options".equals(type)) {
			OptionsItem options = new OptionsItem(item.getString("name"), item.getString("title"), 0);
			String[] values = strings(item, "values");
			options.setData(strings(item, "texts"), values);
			ActionLink[] links = new ActionLink[values.length];
			// Without an "action" the array stays full of nulls, one per value.
			for (int i = 0; i < links.length && item.has("action"); i++) {
				links[i] = link(item);
			}
			options.setLinks(links);
			options.onFocus(0);
			options.setFocusable(true);
			// Registering the control under its name lets submit read its chosen value; a later
			// control with the same name replaces it.
			request.params.put(item.getString("name"), options);
			return options;
		} else if ("toggle".equals(type)) {
			ToggleItem toggle = new ToggleItem(item.getString("title"), "", 0);
			toggle.setData(strings(item, "texts"), strings(item, "values"));
			toggle.onFocus(0);
			toggle.setFocusable(true);
			request.params.put(item.getString("name"), toggle);
			return toggle;
		} else if ("submit".equals(type)) {
			ActionItem submit = new ActionItem(item.getString("title"));
			submit.setAction(link(item));
			// The last submit entry on the page becomes the request's handler.
			request.handler = submit;
			return submit;
		} else if ("player".equals(type)) {
			// Player and lsk entries add no list item: one marks the page for onEnter, the other
			// loads the soft-key menu from the entry.
			hasPlayer = true;
		} else if ("lsk".equals(type)) {
			loadMenu(item);
		}
		return null;
	}

	private static String[] strings(JsonObject item, String key) throws JsonException {
		// Round-trips the whole object through its text to read the string array with org.json.
		org.json.JSONArray array = new org.json.JSONObject(item.toString()).getJSONArray(key);
		String[] result = new String[array.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = array.getString(i);
		}
		return result;
	}

	/** A page with a player item opens the player screen, once; Back from it goes where this page's Back goes. */
	public void onEnter() {
		// hasPlayer is set by showPage, which runs before the screen is shown; the player gets
		// this page's parent, so its Back skips this page.
		if (hasPlayer && !playerShown) {
			playerShown = true;
			MusicPlayerScreen player = new MusicPlayerScreen(pageIndex, itemList);
			player.setParent(parent);
			MainMidlet.instance.getNavigator().show(player);
		}
	}

	public void onFocusChanged(boolean focused) {
		// Rebuilds the whole page whatever focused says, restarting its image downloads too.
		showPage();
	}

	public void update(int elapsed) {
		super.update(elapsed);
		if (list != null) {
			list.tick(elapsed);
		}
	}

	/** Sends the page's values with the submit entry's action. */
	private void submit(ActionLink action) {
		// An "aSMS" action carries the values as display text in place of a URL; any other type
		// loads action.url with the query appended.
		if ("aSMS".equals(action.action)) {
			new ActionLink("aSMS", request.toDisplayString(), this).execute();
		} else {
			showLoading(action.url + request.toQueryString() + ServiceManager.buildQuery(), "GET", null, false,
					"load_download");
		}
	}

	public void onCommand(ObjectHolder sender) {
		if (sender.getValue() instanceof SoftCommand) {
			if (((SoftCommand) sender.getValue()).getId() == -999999) {
				// Stops image downloads before going back so they no longer feed this page.
				stopDownloader();
				MainMidlet.instance.getNavigator().show(parent);
			}
		} else if (sender.getValue() instanceof MenuItem) {
			// A menu item's id is its index in menuActions.
			menuActions[((MenuItem) sender.getValue()).getId()].execute();
		}
	}

	public void onEvent(String eventId, Object[] data) {
		if ("list_select".equals(eventId)) {
			if (data[0] instanceof ActionItem) {
				submit(((ActionItem) data[0]).action);
			}
		} else if ("download_completed".equals(eventId)) {
			// A load that was cancelled or closed has already cleared overlay, so a late
			// completion is dropped.
			if (overlay == null) {
				return;
			}
			DownloadScreen downloadScreen = (DownloadScreen) overlay;
			ApiResponse response = downloadScreen.getResponse();
			BaseScreen next;
			// Only a reply typed "grid" opens the grid; any other reply, typed or not, opens
			// another FormScreen.
			if (response.type != null && "grid".equals(response.type)) {
				GridScreen grid = new GridScreen();
				grid.gridMode = true;
				next = grid;
			} else {
				next = new FormScreen();
			}
			next.showPrompt(response);
			// The parent is set before onDialogResult, so the new page's Back, and a player it
			// opens, lead back here.
			next.setParent(this);
			next.onDialogResult(response);
			if (next instanceof GridScreen) {
				((GridScreen) next).buildItems();
			}
			next.subtitle = downloadScreen.getUrl();
			// Cleared before the switch so later download events find no overlay.
			overlay = null;
			MainMidlet.instance.getNavigator().show(next);
		} else if ("cancel".equals(eventId) || "close".equals(eventId) || "download_canceled".equals(eventId)
				|| "download_error".equals(eventId)) {
			overlay = null;
		} else if ("exit".equals(eventId)) {
			MainMidlet.instance.exit();
		}
	}

	public void onItemLoaded(UrlItem item, byte[] data) {
		((BinaryItem) images.elementAt(Integer.parseInt(item.key))).setImage(data);
		// The key is the item's slot in images; the list is laid out again once the image is set.
		list.layout();
	}

	public void onFinished() {
	}

	private void stopDownloader() {
		// Cancels and drops the batch; does nothing when none is running.
		if (downloader != null) {
			downloader.cancel();
			downloader = null;
		}
	}
}
