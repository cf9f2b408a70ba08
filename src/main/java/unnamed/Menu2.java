package unnamed;

import com.app.ActionLink;

public final class Menu2
{

  public String style;   
  
  public ActionLink codec;
  
  public Paragraph[] items;
  
  public boolean changed = false;
  
  /**
   * Starts at -1, outside any index of items.
   */
  public int selected = -1;

  public String kind = "";
  
} // end class Menu2
