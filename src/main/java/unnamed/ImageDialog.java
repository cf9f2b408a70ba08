package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Dialog for displaying images with loading functionality.
 * Extends ConfirmDialog and implements DownloadListener.
 */
public final class ImageDialog extends ConfirmDialog implements DownloadListener {
    private Image image;
    private BatchDownloader loader;

    public ImageDialog(String text, BaseScreen handler, String leftLabel, String leftCommand, Object[] leftArgs, String rightLabel, String rightCommand, Object[] rightArgs) {
        super(text, handler, leftLabel, leftCommand, null, rightLabel, rightCommand, null, 0);
    }

    /**
     * Sets the timeout duration.
     * @param duration Timeout in seconds
     */
    public final void setTimeout(int duration) {
        // Stored in milliseconds, for example 5 becomes 5000. drawProgress divides by 1000 again.
        timeout = duration * 1000;
    }

    /**
     * Paints the image if loaded.
     * @param graphics Graphics context to paint on
     */
    public final void paint(PaintHelper graphics) {
        // Nothing is painted, including the countdown, until the image has loaded. The first paint
        // sets shown, which ConfirmDialog.handleKey requires before it accepts keys.
        if (image != null) {
            if (!shown) {
                shown = true;
            }
            graphics.drawImage(image, 0, y, Graphics.TOP | Graphics.LEFT);
            drawProgress(graphics);
        }
    }

    /**
     * Starts downloading the image from the specified URL.
     * @param uri URL to download the image from
     */
    public final void startDownload(String uri) {
        loader = new BatchDownloader(this);
        Vector items = new Vector();
        items.addElement(new UrlItem("", uri));
        loader.setItems(items);
        loader.start();
    }

    /**
     * Draws progress information including countdown and message.
     * @param graphics Graphics context to paint on
     */
    public final void drawProgress(PaintHelper graphics) {
        lib.controller.Platform.drawCaption(graphics, leftLabel,
                new StringBuffer(String.valueOf(timeout != -1 ? new StringBuffer(String.valueOf((timeout - elapsed) / 1000)).append("(s) ")
                        .toString() : "")).append(rightLabel).toString());
    }

    /**
     * Called when an item has been loaded.
     * @param item URL item that was loaded
     * @param data Loaded data bytes
     */
    public final void onItemLoaded(UrlItem item, byte[] data) {
        // Null or empty data leaves image unset, so the dialog never paints.
        if (data == null) {
            return;
        }
        if (data != null && data.length != 0) {
            try {
                Image img = Image.createImage(data, 0, data.length);
                image = img;
                height = img.getHeight();

                // Place the image directly above the bottom bar
                y = (lib.controller.Platform.screenHeight - (Theme.loadHeight + height));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Called when download is finished.
     */
    public final void onFinished() {
    }
}
