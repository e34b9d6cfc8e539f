package drateza.util;

/** Splits a frame's text at a delimiter: "7,12,1,50" with "," gives "7", "12", "1", "50". */
public class StringTokenizer extends java.util.StringTokenizer {

    public StringTokenizer(String text, String delimiter) {
        super(text, delimiter);
    }

    /** Returns the tokens not yet read, in order. */
    public String[] toArray() {
        String[] tokens = new String[countTokens()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = nextToken();
        }
        return tokens;
    }
}
