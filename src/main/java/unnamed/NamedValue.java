/*
 * Pairs a text string with an int value in public mutable fields.
 */
package unnamed;

public final class NamedValue {
   public String text;
   public int value;

   public NamedValue(String text, int value) {
      this.text = text;
      this.value = value;
   }
}
