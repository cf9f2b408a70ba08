package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘图辅助类
 */
public final class PaintHelper {
    /**
     * 真正使用的绘图对象
     */
    private Graphics graphics;

    /*
    ============== 构造函数 ===============
     */

    /**
     * 空构造函数
     */
    public PaintHelper() {
    }

    /*
    ============== Graphics对象方法 ===============
     */

    /**
     * Graphics对象的clipRect方法，与当前裁剪区域求交集
     * @param x 裁剪区域左上角X坐标
     * @param y 裁剪区域左上角Y坐标
     * @param width 裁剪区域宽度
     * @param height 裁剪区域高度
     */
    public final void clipRect(final int x, final int y,
            final int width, final int height) {
        // Intersects only, so the clip can shrink here but never grow; setClip is the way to widen
        // it again.
        graphics.clipRect(x, y, width, height);
    }

    /**
     * Graphics对象的drawImage方法
     * @param img 图片对象
     * @param x 绘图左上角X坐标
     * @param y 绘图左上角Y坐标
     * @param anchor 对齐方法
     */
    public final void drawImage(final Image img, final int x, final int y,
            final int anchor) {
        graphics.drawImage(img, x, y, anchor);
    }

    /**
     * Graphics对象的drawLine方法
     * @param x1 线的起点X坐标
     * @param y1 线的起点Y坐标
     * @param x2 线的终点X坐标
     * @param y2 线的终点Y坐标
     */
    public final void drawLine(final int x1, final int y1,
            final int x2, final int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * Graphics对象的drawRect方法
     * @param x 绘图左上角X坐标
     * @param y 绘图左上角Y坐标
     * @param width 绘图宽度
     * @param height 绘图高度
     */
    public final void drawRect(final int x, final int y,
            final int width, final int height) {
        graphics.drawRect(x, y, width, height);
    }

    /**
     * Graphics对象的drawRoundRect方法，圆角大小固定为5
     * @param x 绘图左上角X坐标
     * @param y 绘图左上角Y坐标
     * @param width 绘图宽度
     * @param height 绘图高度
     * @param arcwidth 未使用
     * @param archeight 未使用
     */
    public final void drawRoundRect(final int x, final int y,
            final int width, final int height,
            final int arcwidth, final int archeight) {
        // Both arc arguments are ignored, so an outline here and a fillRoundRect with the same
        // arguments share corners only when those arguments are 5.
        graphics.drawRoundRect(x, y, width, height, 5, 5);
    }

    /**
     * Graphics对象的fillRect方法
     * @param x 绘图左上角X坐标
     * @param y 绘图左上角Y坐标
     * @param width 填充宽度
     * @param height 填充高度
     */
    public final void fillRect(final int x, final int y,
            final int width, final int height) {
        graphics.fillRect(x, y, width, height);
    }

    /**
     * Graphics对象的fillRoundRect方法
     * @param x 绘图左上角X坐标
     * @param y 绘图左上角Y坐标
     * @param width 绘图宽度
     * @param height 绘图高度
     * @param arcwidth 圆角长轴大小
     * @param archeight 圆角短轴大小
     */
    public final void fillRoundRect(final int x, final int y,
            final int width, final int height,
            final int arcwidth, final int archeight) {
        graphics.fillRoundRect(x, y, width, height, arcwidth, archeight);
    }

    /**
     * Graphics对象的getClipHeight方法
     * @return 裁剪区域的高度
     */
    public final int getClipHeight() {
        return graphics.getClipHeight();
    }

    /**
     * Graphics对象的getClipWidth方法
     * @return 裁剪区域的宽度
     */
    public final int getClipWidth() {
        return graphics.getClipWidth();
    }

    /**
     * Graphics对象的getClipX方法
     * @return 裁剪区域的X坐标
     */
    public final int getClipX() {
        // Clip values are in the current translated coordinates, so they shift after translate.
        return graphics.getClipX();
    }

    /**
     * Graphics对象的getClipY方法
     * @return 裁剪区域的Y坐标
     */
    public final int getClipY() {
        return graphics.getClipY();
    }

    /**
     * Graphics对象的setClip方法
     * @param x 剪切区域的起点X坐标
     * @param y 剪切区域的起点Y坐标
     * @param width 剪切区域的宽度
     * @param height 剪切区域的高度
     */
    public final void setClip(final int x, final int y,
            final int width, final int height) {
        // Replaces the clip outright, unlike clipRect, which intersects.
        graphics.setClip(x, y, width, height);
    }

    /**
     * Graphics对象的setColor方法
     * @param rgb 颜色值
     */
    public final void setColor(final int rgb) {
        // Takes 0xRRGGBB and ignores the high byte, e.g. 0xFF0000 is red.
        graphics.setColor(rgb);
    }

    /**
     * Graphics对象的translate方法
     * @param dx 绘图平移x轴像素值
     * @param dy 绘图平移y轴像素值
     */
    public final void translate(final int dx, final int dy) {
        // Offsets add up across calls on the same Graphics; translate(-dx, -dy) undoes one call.
        graphics.translate(dx, dy);
    }

    /**
     * 获取真正使用的绘图对象
     * @return 真正使用的绘图对象
     */
    public final Graphics getGraphics() {
        // Null until setGraphics is called; every drawing method here dereferences it and throws
        // NullPointerException before then.
        return graphics;
    }

    /**
     * 设置真正使用的绘图对象
     * @param g 真正使用的绘图对象
     */
    public final void setGraphics(final Graphics g) {
        // Color, clip and translation belong to the Graphics passed in, not to this helper, so
        // rebinding starts from that object's state.
        this.graphics = g;
    }

}
