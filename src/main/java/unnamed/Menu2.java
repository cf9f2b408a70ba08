package unnamed;

import com.app.ActionLink;

public final class Menu2
{

  public String label;   
  
  public ActionLink codec;
  
  public Paragraph[] items;
  
  public boolean changed = false;
  
  /**
   * Starts at -1, outside any index of items.
   */
  public int selected = -1;

  public String title = "";
  
} // end class Menu2
