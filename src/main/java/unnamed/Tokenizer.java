package unnamed;

import java.util.NoSuchElementException;

/**
 * Splits a string into tokens separated by any character of a delimiter set. hasMoreTokens caches
 * where the next token starts, and nextToken reuses that position.
 */
public final class Tokenizer
{
  /** The current position within the string. */
  private int position;
  
  /** The input string. */
  private String input;
  
  /** The length of the input string. */
  private int length;
  
  /** The string of delimiters. */
  private String delimiters;
  
  /** The maximum delimiter character. */
  private char maxDelimiter;
  
  /** Set to true if we have a token ready. */
  private boolean tokenReady;
  
  /** The start position of the next token. */
  private int nextStart = -1;
  
  /** Set to true if delimiter characters are to be returned as tokens. */
  private boolean returnDelims;

  public Tokenizer(String input)
  {
    // The default delimiters are space, tab, newline, carriage return and form feed.
    this(input, " \t\n\r\f", false);
  }
  
  public Tokenizer(String input, String delimiters)
  {
    this(input, delimiters, false);
  }
  
  public Tokenizer(String input, String delimiters, boolean returnDelims)
  {
    position = 0;
    tokenReady = false;
    this.input = input;
    // A null input fails here with a NullPointerException.
    this.length = input.length();
    this.delimiters = delimiters;
    this.returnDelims = returnDelims;
    findMaxDelimiter();
  }
  
  public final boolean hasMoreTokens() 
  {
    // Stores the start so the following nextToken skips no delimiters twice.
    nextStart = skipDelimiters(position);
    if (nextStart < length) 
      return true;
    else
      return false;
  }
  
  public final String nextToken() 
  {
    // Uses the start cached by hasMoreTokens, then clears it so a later call scans afresh.
    position = (nextStart >= 0) ? nextStart : skipDelimiters(position);
    tokenReady = false;
    nextStart = -1;

    // Only delimiters remain, or the input is used up.
    if (position >= length) 
      throw new java.util.NoSuchElementException();
    
    int start = position;
    position = scanToken(position);
    return input.substring(start, position);
  }
  
  /**
   * Returns the index just past the token that begins at startPos.
   */
  private int scanToken(int startPos) 
  {
    int position = startPos;
    for (; position < length; position++) 
    {
      char c = input.charAt(position);
      // The maxDelimiter test rejects higher characters before the slower indexOf search.
      if (c <= maxDelimiter && delimiters.indexOf(c) >= 0)
        break;
    }
    // When returnDelims is set and the token would be empty, the delimiter itself becomes a
    // one-character token.
    if (returnDelims && startPos == position) 
    {
      char c = input.charAt(position);
      if (c <= maxDelimiter && delimiters.indexOf(c) >= 0)
        position++;
    }
    return position;
  }
  
  /**
  * Determines the maximum delimiter character in the delimiter string.
  * 
  */
  private void findMaxDelimiter()
  {
    // With no delimiter set, maxDelimiter stays 0, and skipDelimiters throws.
    if (delimiters == null)
      maxDelimiter = 0;
    else
    {
      char max = 0;
      for (int i = 0; i < delimiters.length(); i++) 
      {
        char c = delimiters.charAt(i);
        if (max < c) 
          max = c;
      }
      maxDelimiter = max;
    }
  }
  
  private int skipDelimiters(int startPos) 
  {
    if (delimiters == null)
      throw new NullPointerException();
    
    int position = startPos;
    // When returnDelims is set, no delimiters are skipped.
    while (!returnDelims && position < length) 
    {
      char c = input.charAt(position);
      if (!(c <= maxDelimiter && delimiters.indexOf(c) >= 0))
        break;
      position++;
    }
    return position;
  }
} // end class Tokenizer
