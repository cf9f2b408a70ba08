/*
 * Checks that Tokenizer, given true as its third argument, returns each delimiter as a token of
 * its own between the pieces.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TokenizerTest {
    @Test
    public void delimitersAreTokensWhenAsked() {
        Tokenizer t = new Tokenizer("a,b", ",", true);
        String tokens = "";
        while (t.hasMoreTokens()) {
            tokens += "[" + t.nextToken() + "]";
        }
        assertEquals("[a][,][b]", tokens);
    }
}
