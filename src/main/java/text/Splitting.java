/*
 * Cuts a string into pieces by scanning it once, index by index, for any of several delimiters.
 */
package text;

import java.util.ArrayList;
import java.util.List;

/** Splits text around delimiters. */
public final class Splitting {
    private Splitting() {
    }

    /**
     * The parts of text between delimiters, empty parts kept. Where several delimiters match at
     * one place, the first one in the array is taken.
     */
    public static List<String> split(CharSequence text, String[] delimiters) {
        String whole = text.toString();
        List<String> parts = new ArrayList<>();
        int start = 0;
        int index = 0;
        while (index < whole.length()) {
            String found = null;
            for (String delimiter : delimiters) {
                // Empty delimiters are skipped, because one would match at every index without
                // moving the scan forward.
                if (!delimiter.isEmpty() && whole.startsWith(delimiter, index)) {
                    found = delimiter;
                    break;
                }
            }
            if (found == null) {
                index++;
            } else {
                // The piece before a match is kept even when it is empty, so "a,,b" split on ","
                // gives "a", "", "b".
                parts.add(whole.substring(start, index));
                index += found.length();
                start = index;
            }
        }
        // The tail after the last match is always added, so empty text gives one empty part.
        parts.add(whole.substring(start));
        return parts;
    }
}
