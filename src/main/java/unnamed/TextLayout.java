/*
 * Declares the measuring and drawing calls a font must provide, and builds line wrapping and
 * multi-line drawing on top of them. wrapText and wrapTextWithBreaks split text into lines no
 * wider than maxWidth as measured by stringWidth. The draw methods render such a vector line by
 * line through drawString. wrapTextWithBreaks marks each explicit newline with an empty entry,
 * which drawSpacedLines turns into a half-line gap.
 */
package unnamed;

import java.util.Vector;

public abstract class TextLayout {
   public abstract int lineHeight();

   public abstract void drawString(PaintHelper graphics, String text, int x, int y);

   public abstract void drawString(PaintHelper graphics, String text, int x, int y, int anchor);

   public abstract int charWidth(char ch);

   public abstract int stringWidth(String text);

   public abstract void drawChar(PaintHelper graphics, char ch, int x, int y, int anchor);

   /**
    * Only space and newline are break points; tabs and other characters count as part of a word.
    */
   private static boolean isWrapSpace(char character) {
      return character == ' ' || character == '\n';
   }

   /**
    * Each outer pass builds one line starting at index and leaves index at the start of the next.
    * Example with every character 5 wide and maxWidth 12: for "ab cd", "ab" measures 10, then "ab
    * " measures 15, which is too wide, so the result is "ab" and then "cd".
    */
   public final Vector wrapText(String text, int maxWidth) {
      Vector vector;
      int index = 0;
      vector = new Vector();

      while(index < text.length()) {
         int lineStart = index;
         int breakIdx = index;

         while(index < text.length() && !isWrapSpace(text.charAt(index))) {
            ++index;
         }

         int width;
         if ((width = this.stringWidth(text.substring(lineStart, index))) > maxWidth) {
            // a single word is too wide: cut it character by character
            do {
               // Example: "abcdef" at width 30 against 12 drops f, e, d and c, stopping at "ab"
               // with width 10; the next line resumes at c.
               --index;
            } while((width -= this.stringWidth(String.valueOf(text.charAt(index)))) > maxWidth);

            breakIdx = index;
         } else {
            boolean done = false;

            do {
               int wordStart = index;

               while(index < text.length() && text.charAt(index) == ' ') {
                  ++index;
               }

               // Reaching the end after spaces ends the line before them, so trailing spaces are
               // dropped.
               if (index == text.length()) {
                  breakIdx = wordStart;
                  done = true;
               } else {
                  switch(text.charAt(index)) {
                  case '\n':
                     // The newline is consumed so the next line starts after it, and spaces before
                     // it are left out of this line.
                     breakIdx = wordStart;
                     ++index;
                     done = true;
                     break;
                  default:
                     // Width is checked with the spaces included, before the next word is added.
                     if (this.stringWidth(text.substring(lineStart, index)) > maxWidth) {
                        breakIdx = wordStart;
                        done = true;
                     }
                  }
               }

               if (!done) {
                  int tokenStart = index;

                  do {
                     ++index;
                  } while(index < text.length() && !isWrapSpace(text.charAt(index)));

                  // The next word doesn't fit, so index moves back to its start and the next line
                  // begins with it; the spaces before it stay at the end of this line.
                  if (this.stringWidth(text.substring(lineStart, index)) > maxWidth) {
                     breakIdx = tokenStart;
                     index = tokenStart;
                     done = true;
                  }
               }
            } while(!done);
         }

         vector.addElement(text.substring(lineStart, breakIdx));
      }

      return vector;
   }

   /**
    * Wraps the same way as wrapText, except that a line ended by a newline is followed by an empty
    * string.
    */
   public final Vector wrapTextWithBreaks(String text, int maxWidth) {
      Vector vector;
      int index = 0;
      vector = new Vector();

      while(index < text.length()) {
         boolean hadBreak = false;
         int lineStart = index;
         int breakIdx = index;

         while(index < text.length() && !isWrapSpace(text.charAt(index))) {
            ++index;
         }

         int width;
         if ((width = this.stringWidth(text.substring(lineStart, index))) > maxWidth) {
            // a single word is too wide: cut it character by character
            do {
               --index;
            } while((width -= this.stringWidth(String.valueOf(text.charAt(index)))) > maxWidth);

            breakIdx = index;
         } else {
            boolean done = false;

            do {
               int wordStart = index;

               while(index < text.length() && text.charAt(index) == ' ') {
                  ++index;
               }

               if (index == text.length()) {
                  breakIdx = wordStart;
                  done = true;
               } else {
                  switch(text.charAt(index)) {
                  case '\n':
                     breakIdx = wordStart;
                     ++index;
                     done = true;
                     hadBreak = true;
                     break;
                  default:
                     if (this.stringWidth(text.substring(lineStart, index)) > maxWidth) {
                        breakIdx = wordStart;
                        done = true;
                     }
                  }
               }

               if (!done) {
                  int tokenStart = index;

                  do {
                     ++index;
                  } while(index < text.length() && !isWrapSpace(text.charAt(index)));

                  if (this.stringWidth(text.substring(lineStart, index)) > maxWidth) {
                     breakIdx = tokenStart;
                     index = tokenStart;
                     done = true;
                  }
               }
            } while(!done);
         }

         vector.addElement(text.substring(lineStart, breakIdx));
         if (hadBreak) {
            vector.addElement(new String(""));
         }
      }

      return vector;
   }

   /**
    * Draws each line top-left anchored, lineSpacing apart, and returns the height covered.
    * Example: 3 lines, lineHeight 12 and spacing 16 give 36 + 2 * 4 = 44; an empty vector gives
    * lineHeight minus spacing.
    */
   public final int drawLines(PaintHelper graphics, Vector lines, int x, int y, int lineSpacing) {
      int currentY = y;

      for(int i = 0; i < lines.size(); ++i) {
         this.drawString(graphics, (String)lines.elementAt(i), x, currentY);
         currentY += lineSpacing;
      }

      return lines.size() * this.lineHeight() + (lines.size() - 1) * (lineSpacing - this.lineHeight());
   }

   public final void drawSpacedLines(PaintHelper graphics, Vector lines, int x, int y, int lineHeight, int anchor) {
      int currentY = y;

      for(int i = 0; i < lines.size(); ++i) {
         String text = (String)lines.elementAt(i);
         if ("".equals(text)) {
            // Advances by half of lineHeight using integer division, so 15 advances 7.
            currentY += lineHeight / 2;
         } else {
            this.drawString(graphics, text, x, currentY, anchor);
            currentY += lineHeight;
         }
      }

   }

   /**
    * Same as drawLines, but passes anchor to each drawString; the returned height uses the same
    * formula.
    */
   public final int drawLinesAndMeasure(PaintHelper graphics, Vector lines, int x, int y, int lineSpacing, int anchor) {
      int currentY = y;

      for(int i = 0; i < lines.size(); ++i) {
         String text = (String)lines.elementAt(i);
         this.drawString(graphics, text, x, currentY, anchor);
         currentY += lineSpacing;
      }

      return lines.size() * this.lineHeight() + (lines.size() - 1) * (lineSpacing - this.lineHeight());
   }
}
