/*
 * Declares the single entry point that gets a call and where to send its reply.
 */
package channel;

import calls.ChannelCall;

import results.ChannelResult;

/** Answers the method calls that arrive on one named channel. */
public interface CallHandler {
    void onMethodCall(ChannelCall call, ChannelResult result);
}
