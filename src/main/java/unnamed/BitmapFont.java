package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont extends TextLayout {
   private String resourcePath;
   private String charset;
   private byte[] glyphWidths;
   private short[] glyphOffsets;
   private int glyphHeight;
   private int widerClipIndex;
   private Image glyphSheet;
   private static char terminator;

   static {
      terminator = '\u0001';
   }

   public BitmapFont(String resourcePath) {
      this.resourcePath = resourcePath;
      this.loadGlyphs();
   }

   private void loadGlyphs() {
      InputStream stream = null;

      try {
         stream = this.getClass().getResourceAsStream(this.resourcePath);
         DataInputStream dataStream = new DataInputStream(stream);
         dataStream.readBoolean();
         String chars = dataStream.readUTF();
         this.charset = (new StringBuffer(String.valueOf(chars))).append(terminator).toString();
         this.widerClipIndex = chars.indexOf(297);
         int count = chars.length();
         this.glyphWidths = new byte[count + 1];
         this.glyphOffsets = new short[count + 1];
         short offset = 0;

         for(int i = 0; i < count; ++i) {
            byte width = dataStream.readByte();
            this.glyphWidths[i] = width;
            --this.glyphWidths[i];
            this.glyphOffsets[i] = offset;
            // offsets advance by the stored width, not the decremented one
            offset += width;
         }

         this.glyphOffsets[count] = offset;
         this.glyphSheet = Image.createImage(stream);
         this.glyphHeight = this.glyphSheet.getHeight();
         this.resourcePath = null;
      } catch (IOException e) {
      } finally {
         try {
            if (stream != null) {
               stream.close();
            }
         } catch (IOException e) {
         }

      }

   }

   public final void drawChar(PaintHelper graphics, char ch, int x, int y, int anchor) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      int clipRight = clipX + clipWidth;
      int left = x - this.charWidth(ch) / 2;
      int index = this.charset.indexOf(ch);
      byte width;
      if (index != -1 && (width = this.glyphWidths[index]) != 0 && width >= 0 && left < clipRight) {
         graphics.clipRect(left, y, width, this.glyphHeight);
         x = left - this.glyphOffsets[index];
         graphics.drawImage(this.glyphSheet, x, y, Graphics.TOP | Graphics.LEFT);
         graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }
   }

   public final void drawString(PaintHelper graphics, String text, int x, int y) {
      this.drawString(graphics, text, x, y, Graphics.TOP | Graphics.LEFT);
   }

   public final void drawString(PaintHelper graphics, String text, int x, int y, int anchor) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      int clipRight = clipX + clipWidth;
      boolean alignRight = (anchor & Graphics.RIGHT) > 0;

      if ((anchor & Graphics.HCENTER) > 0) {
         x -= this.stringWidth(text) / 2;
      } else if (alignRight) {
         x -= this.stringWidth(text);
      }

      if ((anchor & Graphics.BOTTOM) > 0) {
         y -= this.lineHeight();
      } else if ((anchor & Graphics.VCENTER) > 0) {
         y -= this.lineHeight() / 2;
      }

      for(int i = 0; i < text.length(); ++i) {
         int index;
         if ((index = this.charset.indexOf(text.charAt(i))) != -1) {
            byte width;
            if ((width = this.glyphWidths[index]) != 0 && width >= 0 && x < clipRight) {
               int extra = 1;
               if (index == this.widerClipIndex) {
                  ++extra;
               }

               graphics.clipRect(x - 1, y, width + extra, this.glyphHeight);
               graphics.drawImage(this.glyphSheet, x - this.glyphOffsets[index], y, Graphics.TOP | Graphics.LEFT);
               x += width;
               graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }
         }
      }

   }

   public final int charWidth(char ch) {
      if (this.glyphSheet == null) {
         this.loadGlyphs();
         if (this.glyphSheet == null) {
            return -1;
         }
      }

      for(int i = 0; i < this.charset.length(); ++i) {
         if (this.charset.charAt(i) == ch) {
            return this.glyphWidths[i];
         }
      }

      return -1;
   }

   public final int lineHeight() {
      if (this.glyphSheet == null) {
         this.loadGlyphs();
         if (this.glyphSheet == null) {
            return -1;
         }
      }

      return this.glyphHeight;
   }

   public final int stringWidth(String text) {
      if (this.glyphSheet == null) {
         this.loadGlyphs();
         if (this.glyphSheet == null) {
            return -1;
         }
      }

      int width = 0;

      for(int i = 0; i < text.length(); ++i) {
         int index;
         if ((index = this.charset.indexOf(text.charAt(i))) != -1) {
            width += this.glyphWidths[index];
         }
      }

      return width;
   }
}
