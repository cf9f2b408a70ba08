/*
 * Startup screen drawing a background strip, a centred image and a loading bar. Entering the
 * screen sends the "&type=glist" request; its download_completed event is handled as on the login
 * screen, opening a GridScreen or FormScreen from the DownloadScreen held in overlay. A timer that
 * starts on the first paint opens LoginScreen after three seconds unless a request has already
 * been made. DownloadScreen overlays are not drawn, so only the loading bar shows progress.
 */
package com.app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.controller.AppController;
import lib.controller.Platform;
import unnamed.ApiResponse;
import unnamed.BaseScreen;
import unnamed.DownloadScreen;
import unnamed.PaintHelper;
import unnamed.ProgressBar;
import unnamed.Theme;

public final class SplashScreen extends BaseScreen {

	private boolean requested;
	private Image backgroundImage;
	private Image centerImage;
	private ProgressBar loadingBar;
	/**
	 * Stays -1 until paintContent first runs, so the three-second wait counts from the first
	 * frame, not from construction.
	 */
	private long elapsedTime;
	private boolean loading;
        public SplashScreen() {
		this.elapsedTime = -1L;
		// Image load failures are swallowed, leaving the image fields null.
		try {
			this.centerImage = Image.createImage("/center.png");
			this.backgroundImage = Image.createImage("/splash_bg.png");
		} catch (Exception ex) {

		}
		int offset = 5;
		// The bar sits 5 pixels above the bottom load area.
		int loadingBarY = Platform.height - Theme.loadHeight - offset;
		this.loadingBar = new ProgressBar(loadingBarY, "Đang tải");
		this.loading = true;
	}

	public void update(int deltaTime) {
		// While loading, only the timer and the bar advance; the base update is skipped.
		if (this.loading) {
			if (this.elapsedTime != -1L) {
				this.elapsedTime += deltaTime;
				// requested is set in onEnter, so the timed switch to LoginScreen happens only
				// when the screen is updated without having been entered.
				if (this.elapsedTime > 3000L && !this.requested) {
					LoginScreen loginScreen = new LoginScreen();
					AppController.instance.getNavigator().show(loginScreen);
				}

			}
			this.loadingBar.update(deltaTime);
			return;
		}

		super.update(deltaTime);
	}

	public void onEnter() {
		this.requested = true;
		ActionLink request = new ActionLink("aURL", "&type=glist",this);
		request.execute();

	}

	public void paintContent(PaintHelper graphics) {
		int imageHeight = this.backgroundImage.getHeight();
		int backgroundY;
		int i;
		// The background image is drawn at every horizontal pixel across the screen
		if (Platform.height > imageHeight) {
			backgroundY = Platform.height - imageHeight;
			graphics.setColor(Theme.defaultBgColor);
			graphics.fillRect(0, 0, Platform.width, backgroundY);
			for (i = 0; i < Platform.width; i++) {
				graphics.drawImage(this.backgroundImage, i, backgroundY, 0);
			}
		} else {
			for (i = 0; i < Platform.width; i++) {
				graphics.drawImage(this.backgroundImage, i, 0, 0);
			}
		}
		graphics.drawImage(this.centerImage, Platform.width / 2, Platform.height / 2, Graphics.HCENTER | Graphics.VCENTER);
		if (this.loading) {
			if (this.elapsedTime == -1L) {
				this.elapsedTime = 0L;
			}
			this.loadingBar.paint(graphics);
		}
	}

	public void onExit() {
	}

	public void onEvent(String event, Object[] data) {
		if (event.equals("download_completed")) {
			if (this.overlay == null) {
				return;
			}
			// The overlay is cast to DownloadScreen; the result screen gets this splash screen as
			// parent.
			DownloadScreen downloadScreen = (DownloadScreen) this.overlay;
			ApiResponse response = downloadScreen.getResponse();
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
		if ("cancel".equals(event) || "close".equals(event) || "download_canceled".equals(event)) {
			this.overlay = null;
		} else if ("exit".equals(event)) {
			AppController.instance.exit();
		}

	}

	protected void drawOverlay(PaintHelper graphics) {
		if (this.overlay != null) {
			// Skipping DownloadScreen keeps the splash art visible during the request.
			if (this.overlay instanceof DownloadScreen) {
				return;
			}
			this.overlay.paint(graphics);
		}
	}

}
