/*
 * Gathers static helpers for the handlers: a null check, null-tolerant equality and a HashMap
 * sizing rule.
 */
package runtime;

import java.util.Objects;

/** Checks and helpers that the handlers call at run time. */
public final class RuntimeSupport {
    private RuntimeSupport() {
    }

    /** Fails, naming the parameter, when its value is null. */
    public static void checkParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter " + name + " is null");
        }
    }

    /** Whether both are null or the first equals the second. */
    public static boolean equal(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /** A HashMap capacity that holds expectedSize entries at the default load factor. */
    public static int mapCapacity(int expectedSize) {
        // Below 3 the capacity is one more than the size, so 2 gives 3.
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        // Dividing by the 0.75 load factor leaves room to avoid a resize, so 12 gives 12 / 0.75 +
        // 1 = 17; sizes from 2^30 up get Integer.MAX_VALUE.
        return expectedSize < (1 << 30) ? (int) (expectedSize / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }
}
