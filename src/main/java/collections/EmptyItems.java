/*
 * Holds one shared, unchangeable empty list; the class itself is never instantiated.
 */
package collections;

import java.util.Collections;
import java.util.List;

/** The one shared empty list; it cannot be changed. */
public final class EmptyItems {
    public static final List<Object> INSTANCE = Collections.emptyList();

    private EmptyItems() {
    }
}
