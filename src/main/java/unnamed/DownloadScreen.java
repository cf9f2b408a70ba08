package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import com.app.AppConfig;

import lib.controller.AppController;
import lib.controller.Platform;

/**
 * The loading overlay: sends one request through a RequestThread over the gateway, shows its
 * progress on the bottom bar, and tells its screen "download_completed", "download_error" or
 * "download_canceled". The reply is parsed into an ApiResponse, or kept as bytes. A relative URL
 * gets AppConfig.baseUrl in front. A background request (no overlay) reports a reply that is not
 * a success as "tryreg" with the reply's status.
 */
public final class DownloadScreen extends TimedForm implements ProgressListener {
	private String url;
	private String statusText = "";
	private boolean parseResponse = true;
	private boolean prefix = true;
	private boolean background;
	private RequestThread thread;
	private byte[] data;
	private ApiResponse response;
	private int percent;

	public DownloadScreen(String text, BaseScreen handler) {
		super(text, handler, "", null, null, "Hủy", "download_canceled", null);
	}

	public final void setParseResponse(boolean parse) {
		parseResponse = parse;
	}

	public final void disablePrefix(boolean disable) {
		prefix = !disable;
	}

	public final void setStatusText(String text) {
		statusText = text;
	}

	public final String getStatusText() {
		return statusText;
	}

	public final String getUrl() {
		return url;
	}

	public final byte[] getData() {
		return data;
	}

	public final ApiResponse getResponse() {
		return response;
	}

	/**
	 * Starts the request. background: no overlay, the reply's failure is "tryreg"; gzip: the
	 * gateway compresses the reply.
	 */
	public final void start(String url, String method, String body, boolean background, boolean gzip,
			Hashtable params, boolean cache) {
		this.url = url;
		this.background = background;
		String address = url;
		if (prefix && !url.startsWith("http")) {
			address = AppConfig.baseUrl + url;
		}
		thread = new RequestThread(this);
		thread.gzip = gzip;
		thread.setRequest(address, method, params);
		thread.start();
	}

	public final void onProgress(int stage, int total, int current) {
		if (stage == SEND_UPLOAD) {
			percent = total > 0 ? current * 100 / total : 0;
		} else if (stage == SUCCESS) {
			data = thread.getData();
			String event = "download_completed";
			Object[] args = null;
			if (parseResponse) {
				try {
					response = new ApiResponse(new JsonObject(new String(data, "UTF-8")));
				} catch (Exception e) {
					response = null;
				}
				if (background && (response == null || response.code != 0)) {
					event = "tryreg";
					args = new Object[] { response == null ? null : response.status };
				} else if (response == null) {
					event = "download_error";
				}
			}
			deliver(event, args);
		} else if (stage == SEND_ERROR) {
			deliver(background ? "tryreg" : "download_error", new Object[] { null });
		}
	}

	private void deliver(String event, Object[] args) {
		Object lock = AppController.instance != null ? (Object) AppController.instance : this;
		synchronized (lock) {
			handler.onEvent(event, args);
		}
	}

	public final void handleKey(int key) {
		if (key == -64) {
			thread.cancel();
			handler.onEvent("download_canceled", null);
		}
	}

	public final void paint(PaintHelper g) {
		shown = true;
		int top = Platform.screenHeight - Theme.loadHeight;
		g.drawImage(Theme.loadingBg, 0, top, Graphics.TOP | Graphics.LEFT);
		TextLayout font = Platform.whiteFont();
		int textY = top + (Theme.loadHeight - font.lineHeight()) / 2;
		font.drawString(g, "Đang tải... " + percent + "%", 4, textY, Graphics.TOP | Graphics.LEFT);
		font.drawString(g, rightCommand == null ? "" : rightLabel, Platform.screenWidth - 4, textY,
				Graphics.TOP | Graphics.RIGHT);
	}
}
