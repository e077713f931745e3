/*
 * Sets up the launched activity: on creation it records the launch intent's data as text and fills
 * an insertion-ordered map with one ChannelHandler per channel name, each built from this activity
 * and the name's index.
 */
package com.el3omda.androidtv;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

import channel.CallHandler;

import handlers.ChannelHandler;

/**
 * The activity Android launches. It keeps the link it was launched with and registers one
 * ChannelHandler per channel, by name, for the screens that send method calls.
 */
public class MainActivity extends Activity {
    /** The names of the channels; each one's index is the kind of its ChannelHandler. */
    private static final String[] CHANNEL_NAMES = {
        "url", "preferences", "deep_link", "directories", "display_state", "install", "player",
        "version"
    };

    /** The launching intent's data, or null when it had none. */
    public String initialDeepLink;

    /** The registered handlers by channel name. */
    public final Map<String, CallHandler> channels = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri link = getIntent().getData();
        // Holds null when the intent has no data, so the field never holds the text "null".
        initialDeepLink = link != null ? link.toString() : null;
        // The index is passed as the handler's kind, so reordering CHANNEL_NAMES changes which
        // handler each name gets; the LinkedHashMap keeps this order for callers.
        for (int kind = 0; kind < CHANNEL_NAMES.length; kind++) {
            channels.put(CHANNEL_NAMES[kind], new ChannelHandler(this, kind));
        }
    }
}
