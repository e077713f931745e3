/*
 * Declares the three ways to answer a call: a value, an error, or unsupported.
 */
package results;

/** Takes the one reply to a channel method call. */
public interface ChannelResult {
    void success(Object value);

    void error(String code, String message, Object details);

    void notImplemented();
}
