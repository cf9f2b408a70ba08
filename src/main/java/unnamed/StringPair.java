/*
 * Declares a final class whose only member is a two-string constructor.
 */
package unnamed;

public final class StringPair {
   public StringPair(String first, String second) {
   }
}
