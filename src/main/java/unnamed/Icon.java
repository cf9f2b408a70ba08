package unnamed;

import javax.microedition.lcdui.Image;

public final class Icon
{
  /**
   * Image
   */
  public Image image = null;
  
  public String name = null;
    
  public int width;
  
  public int yOffset;
  
  
  public Icon(String text) 
  {
    // A null text becomes the string "null".
    this.name = String.valueOf(text);
    
    if("LKC".equals(text)) 
    {
      image = ImageItem.loadImage("LKC.png", false, true);
    }
    if("CMC".equals(text)) 
    {
      image = ImageItem.loadImage("CMC.png", false, true);
    }    
    if("PRC".equals(text)) 
    {
      image = ImageItem.loadImage("PRC.png", false, true);
    }
    if("LKG".equals(text)) 
    {
      image = ImageItem.loadImage("LKG.png", false, true);
    }
    if("CMG".equals(text)) 
    {
      image = ImageItem.loadImage("CMG.png", false, true);
    }
    if("PRG".equals(text)) 
    {
      image = ImageItem.loadImage("PRG.png", false, true);
    }                      
    if("DLC".equals(text)) 
    {
      // Only the nine names here give an image; any other name is drawn as nothing.
      image = Theme.downloadColorIcon;
    }
    if("DLG".equals(text)) 
    {
      image = Theme.downloadGrayIcon;
    }
    if("AMI".equals(text)) 
    {
      image = Theme.moreItemsArrow;
    }
    
    if(image == null) 
    {
      name = "";
      return;
    }
    // Set the width of the icon and its y-offset.
    width = image.getWidth() + (Theme.tinyPadding.horizontal << 1);
    
    // The width adds horizontal padding on both sides. For example, a 10 px image with padding 2
    // is 14 px wide.
    int h = image.getHeight();
    
    if(h < 16) 
    {
      // Centres icons shorter than 16 px in a 16 px row. For example, height 10 gives offset 3.
      // Taller icons keep offset 0.
      yOffset = (16 - h) / 2;
    }
  } // end constructor (String)
  
  public Icon(String name, TextLayout font) 
  {
    this.name = name;
    // A text-only icon has no image. Its width is the text width, and its yOffset stays 0.
    this.width = font.stringWidth(name);
  } // end constructor (String, TextLayout)
  
  public final String toString() 
  {
    return name;
  } // end method toString()
} // end class Icon
