/*
 * Shows a server response as a grid of icon cells in a scrolling list, with an optional search
 * field as a first tab. The caller creates the screen, calls onDialogResult to parse items, title,
 * menu, account and search settings, and then calls buildItems to group the cells into rows and
 * queue any missing icons. A BatchDownloader fetches the queued icons and the account avatar, and
 * reports each one through onItemLoaded. The downloader is stopped when the user leaves or selects
 * a cell. Selecting a cell runs the ActionLink stored in that item's JSON, and a completed
 * download opens a nested GridScreen or FormScreen with this screen as parent.
 */
package com.app;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import lib.controller.MainMidlet;
import lib.controller.Platform;
import unnamed.ApiResponse;
import unnamed.BaseScreen;
import unnamed.BatchDownloader;
import unnamed.SoftCommand;
import unnamed.DownloadListener;
import unnamed.DownloadScreen;
import unnamed.ItemGroup;
import unnamed.ImageItem;
import unnamed.ListItem;
import unnamed.Localizer;
import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.MenuItem;
import unnamed.MenuListener;
import unnamed.ObjectHolder;
import unnamed.PaintHelper;
import unnamed.RecordStorage;
import unnamed.ScreenProxy;
import unnamed.ScrollList;
import unnamed.SearchItem;
import unnamed.Theme;
import unnamed.UrlItem;

public final class GridScreen extends BaseScreen implements MenuListener, DownloadListener {

	/**
	 * Each row is an ItemGroup built by layoutItems.
	 */
	ScrollList listView;
	/**
	 * Parsed response items; on selection, a cell id is mapped back to one of these through
	 * ServiceManager.findItemById.
	 */
	private ImageItem[] items;
	private BatchDownloader downloader;
	/**
	 * Pending downloads. onDialogResult adds the avatar and buildItems adds the icons; the list is
	 * handed to the downloader and trimmed in onItemLoaded.
	 */
	private Vector downloads;
	/**
	 * ListItem cells in display order; onItemLoaded searches them by id when an icon arrives.
	 */
	private Vector cells;
	/**
	 * When this equals 'txtPhone', a blank text-box result is stored as the phone number.
	 */
	private String fieldName = "";
	/**
	 * Số điện thoại nhập vào ô "txtPhone"
	 */
	private String phoneNumber = "";
	/**
	 * When true, each downloaded cell icon is also saved to record storage under the file name of
	 * its URL.
	 */
	public boolean gridMode = false;
	private SearchItem searchField;

	public GridScreen() {
		downloads = new Vector();
		cells = new Vector();
		searchField = new SearchItem(Theme.headHeight);
		// The list starts below the header, the search field and an 8-pixel gap, and takes the
		// height left above the bars; e.g. a search height of 30 gives top 38.
		int top = searchField.getSize() + 8;
		int h = Platform.screenHeight - (Theme.barsHeight + top);
		listView = new ScrollList(Theme.headHeight + top, h, this);
		// Two tabs, search and then list, with the list selected; onDialogResult removes the
		// search tab when the response has no search section.
		setTabs(new ScreenProxy[] { new ScreenProxy(searchField), new ScreenProxy(listView) });
		setCurrentTab(1);
		super.addMenuListener(this);
	}

	public void onEnter() {
	}

	public void onExit() {
	}

	public void drawBackground(PaintHelper painter) {
		painter.setColor(0xe0e0e0);
		painter.fillRect(0, 0, Platform.screenWidth, Platform.screenHeight);
	}

	public void onCommand(ObjectHolder sender) {
		if (sender.getValue() instanceof SoftCommand) {
			SoftCommand c = (SoftCommand) sender.getValue();
			switch (c.getId()) {
				case -999999:
					// A screen that is not loaded stops its downloads and returns to its parent,
					// or to a SplashScreen when it has none. A loaded screen instead asks to exit
					// with the data-usage dialog.
					if (!loaded) {
						stopDownloader();
						if (parent != null) {
							MainMidlet.instance.getNavigator().show(parent);
						} else {
							MainMidlet.instance.getNavigator().show(new SplashScreen());
						}
					} else {
						overlay = Platform.showDialog("Bạn đã sử dụng " + ServiceManager.instance.bytesTransferred / 1024 / 2 + "Kb. Bạn có chắc chắn muốn thoát không?", this, "Có", "exit", "Không", "close", 1);
					}
					break;
			}
		} else if (sender.getValue() instanceof MenuItem) {
			// With no menu actions, the item is passed on as a 'list_select' event. Otherwise the
			// item id indexes menuActions directly, so every id must be a valid index.
			if (menuActions == null) {
				onEvent("list_select", null);
				return;
			}
			int id = ((MenuItem) sender.getValue()).getId();
			menuActions[id].execute();
		}
	}

	public void onEvent(String eventId, Object[] data) {
		if (ScrollList.SELECT_EVENT.equals(eventId)) {
			// Pending icon downloads are cancelled before the selected link runs.
			stopDownloader();
			// The selected row is an ItemGroup. Its selected cell's id finds the parsed item whose
			// JSON gives the link type, the URL and the whole link config.
			ItemGroup group = (ItemGroup) listView.getSelected();
			ListItem cell = group.getSelected();
			int id = cell.getId();
			ImageItem c = ServiceManager.findItemById(id, items);
			ActionLink link = null;
			try {
				link = new ActionLink(c.data.getString("type"), c.data.getString("url"), this);
				link.config = c.data;
				link.execute();
			} catch (JsonException e) {
				e.printStackTrace();
			}
		} else if ("cancel".equals(eventId) || "close".equals(eventId) || "download_canceled".equals(eventId)) {
			overlay = null;
		} else if ("exit".equals(eventId)) {
			// Here an 'exit' event shows the confirm dialog again rather than quitting.
			overlay = Platform.showDialog(Localizer.get("EXIT_CONFIRM"), this, Localizer.get("YES"), "exit", Localizer.get("NO"), "close", 1);
		} else if (eventId.equals("download_completed")) {
			if (overlay == null) {
				return;
			}
			DownloadScreen downloadScreen = (DownloadScreen) overlay;
			ApiResponse response = downloadScreen.getResponse();
			if (response.type != null && "grid".equals(response.type)) {
				// Nested screens opened here are not marked loaded, so they offer Back and return
				// to this screen.
				GridScreen grid = new GridScreen();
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
				form.showPrompt(response);
				form.setParent(this);
				form.onDialogResult(response);
				form.subtitle = downloadScreen.getUrl();
				overlay = null;
				MainMidlet.instance.getNavigator().show(form);
			}
		} else if ("onTextBox".equals(eventId)) {
			overlay = null;
			if ("Ok".equals(data[1])) {
				searchField.setHint((String) data[2]);
				// Non-blank text starts a search. Blank text only updates the hint, and for the
				// txtPhone field it is also stored as the phone number in AppConfig.
				if (!((String) data[2]).trim().equals("")) {
					searchField.search();
				} else {
					searchField.setHint((String) data[2]);
					if ("txtPhone".equals(fieldName)) {
						phoneNumber = (String) data[2];
						AppConfig.phoneNumber = phoneNumber;
					}
				}
			}

		}
	}

	public void update(int dt) {
		super.update(dt);
		listView.update(dt);
	}

	public void onDialogResult(ApiResponse data) {
		// Must run before buildItems, which iterates the parsed items array.
		items = ServiceManager.parseItems(data.item);
		active = true;
		// Only a loaded screen registers itself as the service's current page and shows Quit
		// instead of Back.
		if (loaded) {
			ServiceManager.instance.currentPage = this;
		}
		// Title, right command and frame menu are applied only when the screen section has a
		// title; a JSON error skips the rest of this block.
		if (data.screen.has("title")) {
			try {
				setTitle(data.screen.getString("title"));
				if (loaded) {
					setRightCommand(new SoftCommand(-999999, Localizer.get("COMMON_QUIT")));
				} else {
					setRightCommand(new SoftCommand(-999999, Localizer.get("COMMON_BACK")));
				}
				loadMenu(data.frame.getObject("menu"));
			} catch (JsonException e) {
				e.printStackTrace();
			}
		} 
		// Account data sets the shown title and session id and turns auto-login on. It also queues
		// the avatar under the key 'notification', which is 12 characters long, so onItemLoaded
		// routes it to Theme.selectedIcon.
		if (data.screen.has("account")) {
			String avatarUrl = null;
			try {
				JsonObject account = data.screen.getObject("account");
				Theme.currentTitle = account.getString("username");
				AppConfig.sessionId = account.getString("sid");
				RecordStorage.getInstance().saveString("true", "gim_autologin");
				avatarUrl = account.getString("avatar");
			} catch (JsonException e) {
				e.printStackTrace();
			}
			downloads.addElement(new UrlItem("notification", avatarUrl));

		}
		// A search section keeps the search tab and sets its hint and link. Without one, the list
		// becomes the only tab and moves up to 8 pixels below the header.
		if (data.frame.has("search")) {
			JsonObject search = null;
			try {
				search = data.frame.getObject("search");
				if (data.frame.getObject("search").has("value")) {
					searchField.setHint(search.getString("value"));
				}
				searchField.link = ActionLink.fromConfig(search.getObject("action"), this);
			} catch (JsonException e) {
				e.printStackTrace();
			}
		} else {
			setTabs(new ScreenProxy[] { new ScreenProxy(listView) });
			listView.layout();
			listView.scrollToTop();
			listView.setTop(Theme.headHeight + 8);
			setCurrentTab(0);
		}
	}

	public void buildItems() {
		// Rows and cells are rebuilt but downloads is not cleared, so entries queued earlier, such
		// as the avatar, are fetched in the same batch.
		listView.removeAll();
		cells = new Vector();
		for (int i = 0; i < items.length; i++) {
			ImageItem c = items[i];
			ListItem listItem = new ListItem(c.name, c.label, c.level);
			listItem.loadIcon(true);
			// A cell whose icon could not be loaded locally queues a download keyed by its id as
			// text.
			if (listItem.icon == null) {
				downloads.addElement(new UrlItem(listItem.getId() + "", listItem.iconPath));
			}
			cells.addElement(listItem);
		}
		layoutItems(cells);
		// A downloader is created only when something is queued; it reports back to onItemLoaded
		// and onFinished.
		if (downloads.size() > 0) {
			downloader = new BatchDownloader(this);
			downloader.setItems(downloads);
			downloader.start();
		}
		listView.layout();
		listView.scrollToTop();
	}

	/**
	 * Chia các ô thành từng hàng, mỗi hàng vừa với chiều rộng màn hình
	 */
	private void layoutItems(Vector items) {
		int spacing = 10;
		int gap = spacing + 10;
		// Columns are how many item widths plus a 20-pixel gap fit into the screen width less 5,
		// with a minimum of 1; e.g. width 240 and item width 50 gives 235 / 70 = 3.
		int cols = (Platform.screenWidth - 5) / (ListItem.itemWidth + gap);
		if (cols <= 0) {
			cols = 1;
		}
		for (int i = 0, count = items.size(); i < count;) {

			int c = 0;
			// The last row takes only the items left over; e.g. 7 items in 3 columns gives rows of
			// 3, 3 and 1, and each group is still given 3 columns.
			int amount = Math.min(cols, count - i);
			ListItem[] rowItems = new ListItem[amount];
			while (c < amount) {
				rowItems[c] = (ListItem) items.elementAt(i + c);
				c++;
			}
			i += amount;
			ItemGroup rowItem = new ItemGroup();
			rowItem.setColumns(cols);
			rowItem.setItems(rowItems);
			listView.addRow(rowItem);
		}
		// Every row is one item width plus one line of label text tall.
		listView.setRowHeight(ListItem.itemWidth + ListItem.fontHeight);
	}

	public void onItemLoaded(UrlItem item, byte[] data) {
		// An empty payload is ignored and its entry stays in downloads.
		if (data.length == 0) {
			return;
		}
		// Keys up to 11 characters are treated as cell ids, since any int written as text fits in
		// that length. Longer keys, such as the avatar's, set the theme's selected icon instead.
		if (item.key.length() <= 11){
			for (int i = 0; i < cells.size(); i++) {
				ListItem cell = (ListItem) cells.elementAt(i);
				int id = Integer.parseInt(item.key);
				if (id == cell.getId()) {
					cell.icon = Image.createImage(data, 0, data.length);
					if (gridMode){
						RecordStorage.getInstance().saveImage(data, ActionLink.fileNameOf(item.url));
					}
					// Returns as soon as the matching cell is updated, so only an unmatched id or
					// the avatar reaches removeElement.
					return;
				}
			}
		}else{
			Theme.selectedIcon = Image.createImage(data, 0, data.length);
		}
		downloads.removeElement(item);
	}

	public void onFinished() {
	}

	private void stopDownloader() {
		if (downloader != null) {
			// Only a running downloader is cancelled and aborted; the reference is cleared either
			// way, so buildItems can create a new one.
			if (!downloader.isFinished()) {
				downloader.cancel();
				downloader.abort();
			}
			downloader = null;
		}
	}
}
