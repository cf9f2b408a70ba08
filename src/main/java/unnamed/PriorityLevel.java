package unnamed;

/**
 * Levels rise from LOW to HIGH.
 */
public final class PriorityLevel
{
  /** Low priority. */
  public static int LOW = 1;

  /** Medium priority. */
  public static int MEDIUM = 2;

  /** High priority. */
  public static int HIGH = 3;

}
