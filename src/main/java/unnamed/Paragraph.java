/*
 * Holds a paragraph's text, its lines, font and width percent, and turns the align string into an
 * LCDUI Graphics anchor for drawing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import lib.controller.Platform;

public final class Paragraph 
{
  /**
   * Текст
   */ 
  public String text;    

  /**
   * Набор сторок
   */
  public Vector lines;      

  
  public TextLayout font = Platform.getDefaultFont();
  
  public int widthPercent; 
          
  private int defaultAnchor = Graphics.TOP | Graphics.HCENTER;
  private int leftAnchor = Graphics.TOP | Graphics.LEFT;
  private int rightAnchor = Graphics.TOP | Graphics.RIGHT;
  public String align = "";
  /**
   * Only exact lowercase "left" or "right" select those anchors; the empty default or any other
   * value, such as "Left", gives top and horizontal centre.
   */
  public int getAlignment() 
  {
    if("left".equals(align)) 
    {
      return leftAnchor;
    }
    else
    if("right".equals(align)) 
    {
      return rightAnchor;
    }
    return defaultAnchor;
    
  
  }
} // end class Paragraph
