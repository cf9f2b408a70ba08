package unnamed;

final class NullValue 
{
  private NullValue()
  {
    // Do nothing.
  }
  
  public final boolean equals(Object o)
  {
  	// Equal to null and to itself, so it compares like a null value.
  	return (o == null || o == this);
  }
    
  public final String toString()
  {
    return "null";
  }
} // end class NullValue
