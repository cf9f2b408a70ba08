/*
 * Waiting screen shown while an account update runs, with a notice, a progress bar and a timed
 * request for the app list. Once the first paint starts the timer, update starts a DownloadScreen
 * for requestUrl after six seconds whenever canRetry allows, then clears canRetry. A "tryreg"
 * event grants another try until retryCount reaches 4; after that a dialog offers to retry or
 * leave. On download_completed the result goes to the parent screen as its overlay; without a
 * parent, atv is set to 2 and saved, and the home screen is shown.
 */
package com.app;

import javax.microedition.lcdui.Graphics;

import lib.controller.AppController;
import lib.controller.Platform;
import unnamed.BaseScreen;
import unnamed.SoftCommand;
import unnamed.DownloadScreen;
import unnamed.MenuListener;
import unnamed.TextBlock;
import unnamed.ObjectHolder;
import unnamed.PaintHelper;
import unnamed.ProgressBar;
import unnamed.ResponseItem;
import unnamed.Theme;

public final class UpdateScreen extends BaseScreen implements MenuListener {

	/**
	 * The download in flight; onEvent ignores completion while this is null.
	 */
	private DownloadScreen downloadTask;
	private boolean canRetry;
	private long elapsedTime;
	/**
	 * Counts timed downloads started; only the "closeretry" dialog button resets it.
	 */
	private int retryCount;
	private boolean finished;
	private ProgressBar progressBar;
	private TextBlock notice;
	private ActionLink requestTask;

	public UpdateScreen() {
		this.elapsedTime = -1L;
		this.finished = false;
		this.retryCount = 0;
		this.canRetry = true;
		this.notice = new TextBlock();
		this.notice.setFont(Platform.whiteFont());
		this.notice.setWidth(Platform.getContentWidth());
		this.notice.setAnchor(Graphics.HCENTER | Graphics.TOP);
		this.notice.setText("Tài khoản đang trong quá trình cập nhật, xin vui lòng đợi", false);
		// The notice's X is set to the header height, and the progress bar is placed at the
		// notice's height plus that value.
		this.notice.setX(Theme.headHeight);
		this.notice.layout();

		int noticeBottom = this.notice.getHeight() + this.notice.getX();
		this.progressBar = new ProgressBar(noticeBottom, "");
		setRightCommand(new SoftCommand(0, "Thoát"));
		setLeftCommand(new SoftCommand(1, "Gửi lại tin"));

		// requestUrl is the app-list path followed by the service query and the app version and
		// atv values.
		StringBuffer buffer = new StringBuffer();
		buffer.append("home.xm?a=getapplist");
		buffer.append(ServiceManager.buildQuery());
		buffer.append("&v=").append(AppConfig.appVersion);
                buffer.append("&atv=").append(AppConfig.atv);
		requestUrl = buffer.toString();

		super.addMenuListener(this);
	}

	public void update(int deltaTime) {
		if (this.elapsedTime != -1L) {
			this.elapsedTime += deltaTime;
			// After 6 seconds, request the app list again
			if (this.elapsedTime > 6000L && !this.finished && this.canRetry) {
				// canRetry drops to false here, so each grant of canRetry allows one download; the
				// timer restarts at 0 for the next wait.
				++this.retryCount;
				this.downloadTask = new DownloadScreen("Loading...",this);
				this.downloadTask.setParseResponse(true);
				this.downloadTask.start(this.requestUrl, "GET", "", true, true,
						null, false);
				this.elapsedTime = 0L;
				this.canRetry = false;
			}
		}

		progressBar.update(deltaTime);
	}

	public void paintContent(PaintHelper graphics) {
		if (this.elapsedTime == -1L) {
			this.elapsedTime = 0L;
		}
		graphics.setColor(1118481);
		graphics.fillRect(0, 0, Platform.width, Platform.height);
		this.notice.render(graphics, false);

		progressBar.paint(graphics);
	}

	public boolean handleKeyEvent(int keyCode) {
		if (super.handleKeyEvent(keyCode)) {
			return true;
		}
		return false;
	}

	public void onCommand(ObjectHolder action) {
		if (action.getValue() instanceof SoftCommand) {
			switch (((SoftCommand) action.getValue()).getId()) {
			case 0:
				onEvent("exit", null);
				break;
			case 1:
				// Blocks the timed retry until an event grants it again, then runs the stored
				// request that setRequest fills from the first "tryreg" event.
				this.canRetry = false;
				this.requestTask.execute();
				break;
			case 2:
				if (this.parent != null) {
					AppController.instance.getNavigator().show(this.parent);
				}
				break;
			}

			return;
		}
	}

	public void onEvent(String event, Object[] data) {
		if (event.equals("download_completed")) {
			if (this.downloadTask == null) {
				return;
			}
			DownloadScreen downloadScreen = this.downloadTask;
			downloadScreen.getResponse();

			this.downloadTask = null;
			if (this.parent != null) {
				// The parent receives this download as its overlay along with the same event, so
				// its own onEvent can read the response from it.
				downloadScreen.setStatusText("load_download");
				this.parent.overlay = downloadScreen;
				this.parent.onEvent(event, null);
			} else {
				this.finished = true;
				AppConfig.atv = 2;
				AppConfig.saveConfig();
				ServiceManager.instance.showHome();
			}
		} else if ("download_error".equals(event)) {
			// download errors are ignored here
		} else if (event.equals("exit")) {
			AppController.instance.exit();
		} else if ("tryreg".equals(event)) {
			// Only the first ResponseItem builds the request; later ones are ignored once
			// requestTask is set.
			if (this.requestTask == null && data[0] != null) {
				ResponseItem response = (ResponseItem) data[0];
				ActionLink request = new ActionLink(response.actionType,
						response.actionUrl, this);
				setRequest(request);
			}
			// Example: after the fourth timed download retryCount is 4, so the next "tryreg" shows
			// the dialog instead of allowing a fifth.
			if (this.retryCount < 4) {
				this.canRetry = true;
                                
			} else {
				String rightLabel = "Thoát";
				String rightEvent = "exit";
				// With a parent, the second button returns to it instead of exiting.
				if (this.parent != null) {
					rightLabel = "Quay về";
					rightEvent = "back";
				}
				this.overlay = Platform.showDialog(
						"Quá trình cập nhật lâu hơn dự kiến, vui lòng thử lại sau", this, "Thử lại",
						"closeretry", rightLabel, rightEvent, 1);
			}
		} else if (event.equals("close")) {
			this.canRetry = true;
			this.overlay = null;
		} else if (event.equals("closeretry")) {
			this.retryCount = 0;
			this.canRetry = true;
			this.overlay = null;
		} else if (event.equals("back") && this.parent != null) {
			AppController.instance.getNavigator().show(this.parent);
		}
	}

	public void setRequest(ActionLink request) {
		this.requestTask = request;
		// Points the request back at this screen so its results arrive here.
		this.requestTask.screen = this;
	}
}
