package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 一个图片条目
 */
public final class ImageItem {

    public String name;
    public JsonObject data;
    public int level;
    public int width;
    public int height;
    public String label;

    public ImageItem(final String name, final String url, final int level, final int width, final int height, final String label) {
        this.name = name;
        this.level = level;
        this.width = width;
        this.height = height;
        this.label = label;
    }

    /**
     * 
     * @param name 文件名称
     * @param used1 未使用
     * @param fromResource 存储中没有时是否从本地资源加载
     * @return 图片，如果没有则为null
     */
    public static Image loadImage(final String name, final boolean used1, final boolean fromResource) {
        // Stored images win. The resource path is tried only when storage has none and fromResource
        // is set, e.g. name "bg.png" loads "/bg.png". A missing resource yields null.
        Image img = null;
        img = RecordStorage.getInstance().loadImage(name);
        if ((img == null) && (fromResource)) {
            try {
                img = Image.createImage(new StringBuffer("/").append(name).toString());
            } catch (IOException e) {
                // ignore
            }
        }
        return img;
    }
}
