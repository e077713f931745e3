/*
 * Turns text into an Integer, with every parse failure mapped to null.
 */
package text;

/** Reads ints from text without throwing. */
public final class IntParsing {
    private IntParsing() {
    }

    /** The decimal int that text holds, or null when it holds none. */
    public static Integer parseOrNull(String text) {
        // Null, blank, non-decimal or out-of-range text makes valueOf throw NumberFormatException,
        // so each of these returns null.
        try {
            return Integer.valueOf(text, 10);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
