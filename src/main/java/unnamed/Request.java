/*
 * Keeps server parameters in a Hashtable whose values must be ValueItems, and renders them either
 * as a display string or as a URL query string. Both methods follow Hashtable key order, which is
 * not defined.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import com.app.ActionLink;

public final class Request 
{
  public ActionItem handler;

  /**
   * Параметры серва
   */
  public Hashtable params = new Hashtable();

  public Request(String text)
  {
  }


  public final String toDisplayString() 
  {
    StringBuffer q = new StringBuffer();
    ValueItem item;
    String val, number = "";
    
    for (Enumeration e = params.keys(); e.hasMoreElements();) 
    {
      String key = (String)e.nextElement();
      item = (ValueItem)params.get(key);
      val = item.getValue();
      
      // The "number" entry is held back and appended last after a space, so {name→"Bob",
      // number→"5"} gives "Bob 5". Without it, the result ends in a lone space.
      if("number".equals(key)) 
      {
        number = val;
      }
      else 
      {
        q.append(val);
      }
    }
    q.append(" ").append(number);
    
    return q.toString();
  }

  public final String toQueryString() 
  {
    StringBuffer q = new StringBuffer();
    ValueItem item;
    String val;
    
    for (Enumeration e = params.keys(); e.hasMoreElements();) 
    {
      String key = (String)e.nextElement();
      item = (ValueItem)params.get(key);
      val = "";
      
      // If encoding fails, the key is still written, with an empty value.
      try { val = ActionLink.urlEncode(item.getValue()); } 
      catch (IOException ex) 
      {
        ex.printStackTrace();
      }
    
      // Each pair is prefixed by '&', so a non-empty result starts with '&'.
      q.append("&").append(key).
          append("=").append(val);
    }
    
    return q.toString();
  }
} // end class Request
