/*
 * Builds one string from any iterable through a StringJoiner, with a null prefix, postfix or
 * transform replaced by a plain default.
 */
package collections;

import java.util.StringJoiner;
import java.util.function.Function;

/** Joins the items of a collection into one string. */
public final class Joining {
    /** Bit of defaults that sets the separator aside for the default ", ". */
    private static final int DEFAULT_SEPARATOR = 1;

    private Joining() {
    }

    /**
     * The items' strings, in order, between separators and framed by prefix and postfix. A null
     * prefix or postfix adds nothing, and a null transform takes each item's String.valueOf.
     * defaults is a bit mask of the parameters left to their defaults; bit 0 stands for the
     * separator.
     */
    public static String join(Iterable<?> items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function<Object, ? extends CharSequence> transform, int defaults) {
        // With defaults 1 the separator argument is ignored, so join([1, 2], "-", "[", "]", null,
        // 1) gives "[1, 2]", while defaults 0 gives "[1-2]".
        CharSequence between = (defaults & DEFAULT_SEPARATOR) != 0 ? ", " : separator;
        StringJoiner joined = new StringJoiner(between, prefix != null ? prefix : "", postfix != null ? postfix : "");
        // Items are visited once, in iteration order; an empty iterable yields just prefix plus
        // postfix.
        for (Object item : items) {
            joined.add(transform != null ? transform.apply(item) : String.valueOf(item));
        }
        return joined.toString();
    }
}
