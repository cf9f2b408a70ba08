/*
 * Holds shared layout values and themed images as static fields. The static initializer sets fixed
 * spacings and the sizes derived from them, reading Platform.screenWidth once at class load.
 * loadTheme later loads images from resources, builds full-width tiled strips, and computes arrow
 * positions from image sizes, screen size and the platform font. The images stay null until
 * loadTheme has run.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.app.ActionLink;
import lib.controller.Platform;

public final class Theme {
   public static final Spacing pagePadding;
   public static final Spacing smallPadding;
   public static final Spacing listPadding;
   public static final Spacing popupPadding;
   public static Spacing headPadding;
   private static Spacing barPadding;
   public static Spacing bodyPadding;
   public static Spacing bottomPadding;
   public static final Spacing tinyPadding;
   public static final Spacing padding;
   public static final Spacing margin;
   public static final Spacing itemPadding;
   public static final Spacing tablePadding;
   public static int verticalGap = 2;

   private static Image arrowLeftImage;
   private static Image arrowRightImage;

   /**
    * Stays at this value until loadTheme replaces it with the color read from the splash_bg_color
    * resource.
    */
   public static int defaultBgColor = 14737632;
   public static int whiteColor = 16777215;

   public static int lineSpacing = 4;
   public static int rowHeight = 20;
   public static int headHeight = 20;
   public static String pageTitle;
   public static int barHeight;
   public static int contentWidth;
   public static int itemSpacing;
   public static int arrowY;
   public static int leftOffset;
   public static int arrowRightX;
   public static int loadHeight;
   public static int gapSize;
   public static int barsHeight;
   public static int scrollX;
   public static int scrollY;
   public static int listOffset;
   public static Image headBg;
   public static Image barBg;
   public static Image decorImage;
   public static Image loadingBg;
   public static Image loadingCancel;
   public static Image defaultThumb;
   public static Image promotionBg;
   public static Image moreItemsArrow;
   public static Image arrowGrayRight;
   public static Image arrowGrayLeft;
   public static int arrowLeftX;
   public static int arrowRightOffset;
   public static int arrowYOffset;
   public static Image downloadColorIcon;
   public static Image downloadGrayIcon;

   public static Image selectedIcon;

   public static String currentTitle = null;

   // button and arrow images
   public static Image arrowLeftActive;
   public static Image arrowRightActive;
   public static Image buttonBgColor;
   public static Image buttonBgGray;
   // header image behind the account name, and the login screens' icon
   public static Image titleImage;
   public static Image loginIcon;

   static {
      tinyPadding = new Spacing(1, 1, 1, 1);
      pagePadding = new Spacing(6, 4, 8, 4);
      smallPadding = new Spacing(3, 3, 3, 3);
      padding = new Spacing(1, 2, 2, 2);
      margin = new Spacing(1, 10, 2, 10);
      itemPadding = new Spacing(3, 4, 5, 4);
      tablePadding = new Spacing(0, 2, 0, 3);
      headPadding = new Spacing(1, 5, 1, 5);
      barPadding = new Spacing(0, 5, 0, 5);
      bodyPadding = new Spacing(3, 5, 3, 5);
      bottomPadding = new Spacing(5, 5, 5, 5);
      pageTitle = "";
      // Computed once from the screen width and both horizontal sides of headPadding and
      // bodyPadding; later changes to either padding, neither of which is final, don't update it.
      contentWidth = Platform.screenWidth - (headPadding.right + headPadding.left + bodyPadding.left + bodyPadding.right);
      arrowY=0;
      leftOffset=0;
      arrowRightX=0;
      loadHeight=20;
      gapSize=10;
      // Uses the initial header and load heights, 20 + 20 = 40.
      barsHeight = headHeight + loadHeight;
      popupPadding = new Spacing(2, 2, 2, 2);
      listPadding = new Spacing(2, 2, 2, 2);
      itemSpacing = 20;
   }

   /**
    * Runs as one try block, so the first failing resource prints a stack trace and skips every
    * later step, leaving those images null and those coordinates at their earlier values. Needs
    * Platform's screen size and font to be ready.
    */
   public static void loadTheme() {
      try {
         // background color stored as hex string
         // The value is parsed as a long and then cast, so eight hex digits with the top bit set
         // do not overflow. The cast keeps the low 32 bits. A missing resource gives null here,
         // which throws.
         defaultBgColor = (int) Long.parseLong(readResourceText("splash_bg_color"), 16);
         arrowLeftImage = Image.createImage("/arrow_gray_left.png");
         arrowRightImage = Image.createImage("/arrow_gray_right.png");
         // A repeat step of 1 draws the source once per pixel column, for example 176 draws on a
         // 176-pixel screen.
         promotionBg = tileImage(Image.createImage("/promotion_bg.png"), 1, Platform.screenWidth, 28);
         moreItemsArrow = Image.createImage("/arrow_more_items.png");
         defaultThumb = Image.createImage("/default_thumb_s60.png");
         decorImage = Image.createImage("/t_decor.png");

         headBg = tileImage(Image.createImage("/head_bg.png"), 1, Platform.screenWidth, headHeight);
          barBg = tileImage(Image.createImage("/bar_bg.png"), 1, Platform.screenWidth, loadHeight);

         // The source is scaled to 23 pixels wide and drawn every 23 pixels; on a 176-pixel screen
         // that is x = 0, 23 up to 161, with the last copy cut off at the image edge.
         loadingBg = tileImage(ActionLink.scaleImage(Image.createImage("/loadbg.png"), 23, loadHeight), 23, Platform.screenWidth, loadHeight);
         loadingCancel = Image.createImage("/loading_cancel.png");
         downloadColorIcon = Image.createImage("/download_color.png");
         downloadGrayIcon = Image.createImage("/download_gray.png");
         arrowGrayLeft = Image.createImage("/arrow_gray_left.png");
         arrowGrayRight = Image.createImage("/arrow_gray_right.png");

         // define active arrow images and related coordinates
         arrowLeftActive = arrowGrayLeft;
         arrowRightActive = arrowGrayRight;
         // Centres two arrows with a 4-pixel gap: screen 176 and arrow width 10 give (176 - 24) /
         // 2 = 76.
         arrowLeftX = (Platform.screenWidth - ((arrowLeftActive.getWidth() << 1) + 4)) / 2;
         // Adds to its current value; starting from 0, the example gives 76 + 10 + 4 = 90, the
         // right arrow's left edge.
         arrowRightOffset += arrowLeftX + arrowLeftActive.getWidth() + 4;
         // Centres the arrow in the load-height strip at the screen bottom: screen height 208,
         // arrow height 8 and strip 20 give 208 - 6 - 8 = 194.
         arrowYOffset = Platform.screenHeight - (loadHeight - arrowLeftActive.getHeight()) / 2 - arrowLeftActive.getHeight();

         // load button background images
         buttonBgColor = Image.createImage("/button_bg_color.png");
         buttonBgGray = Image.createImage("/button_bg_gray.png");
         titleImage = Image.createImage("/title_bg.png");
         loginIcon = Image.createImage("/login_icon.png");

         // Example: font line height 12, bottom padding 3 and arrow height 8 give (12 + 3 - 8) / 2
         // = 3.
         arrowY = (Platform.getFont().lineHeight() + bodyPadding.bottom - arrowGrayLeft.getHeight()) / 2;
         leftOffset = bodyPadding.left + barPadding.left;

         // Places the arrow's right edge inside both the body and bar right paddings.
         arrowRightX = Platform.screenWidth - bodyPadding.right - barPadding.right - arrowGrayRight.getWidth();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Copies are drawn only along y = 0, so height just sizes the canvas; repeatStep must be
    * positive or the loop never ends.
    */
   private static Image tileImage(Image sourceImage, int repeatStep, int width, int height) {
      Image tiledImage = Image.createImage(width, height);
      Graphics graphics = tiledImage.getGraphics();

      for(int x = 0; x < width; x += repeatStep) {
         graphics.drawImage(sourceImage, x, 0, 0);
      }

      return tiledImage;
   }

   /**
    * Reads the whole resource in 512-byte chunks and decodes it as UTF-8. A missing resource gives
    * a null stream, so the read throws, and null is returned after the stack trace is printed.
    */
   private static String readResourceText(String name) {
      String text = null;
      InputStream input = null;

      try {
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         byte[] buffer = new byte[512];
         input = Theme.class.getResourceAsStream((new StringBuffer()).append("/").append(name).toString());
         boolean finished = false;

         while(true) {
            int read;
            // The flag makes the loop read until end of stream and then decode once.
            if (!finished) {
               if ((read = input.read(buffer)) != -1) {
                  output.write(buffer, 0, read);
                  continue;
               }

               finished = true;
               continue;
            }

            text = new String(output.toByteArray(), "UTF-8");
            break;
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            if (input != null) {
               input.close();
            }
         } catch (Exception e) {
         }
      }

      return text;
   }

}
