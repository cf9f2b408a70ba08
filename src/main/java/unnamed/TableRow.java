package unnamed;

import com.app.ActionLink;

public final class TableRow
{

  public String style;   
  
  public ActionLink link;
  
  public Paragraph[] cells;
  
  public boolean focusable = false;
  
  /**
   * Starts at -1, outside any index of cells.
   */
  public int selected = -1;

  public String kind = "";
  
} // end class TableRow
