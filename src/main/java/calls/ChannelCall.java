/*
 * Carries one channel method call as a name plus an optional argument map, and answers null from
 * argument both for a missing key and for a call with no map.
 */
package calls;

import java.util.Map;

/** One method call on a channel: the method's name and its named arguments. */
public final class ChannelCall {
    public final String method;
    private final Map<String, ?> arguments;

    /** arguments may be null when the call has none. */
    public ChannelCall(String method, Map<String, ?> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument named key, or null when the call does not have it. */
    public Object argument(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
