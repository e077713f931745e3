/*
 * Runs as a command-line harness under Robolectric. It optionally installs a viewer app, launches
 * MainActivity with or without a link, then feeds each line of the calls file to the named channel
 * and prints the reply and any intent that was started. toMap and toValue turn the JSON argument
 * text into the plain maps, lists and values that the handlers read. ChannelsTest also calls
 * installViewer.
 */
package com.el3omda.androidtv;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import calls.ChannelCall;

import channel.CallHandler;

import results.ChannelResult;

/**
 * Starts the app under Robolectric, which stands in for the device, and does the part of the
 * screens that send method calls: each line of the file named by -Dcalls is
 * "CHANNEL METHOD [JSON object of arguments]". -Dlink=URI launches with that link, and
 * -Dapps=SCHEME,... installs an app that opens VIEW intents of those schemes.
 * Run it with: mvn test -Dtest=Launch -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        // apps defaults to empty, so no viewer is installed unless the property is set; "a,b"
        // installs one viewer for both schemes.
        String apps = System.getProperty("apps", "");
        if (!apps.isEmpty()) {
            installViewer(apps.split(","));
        }
        String link = System.getProperty("link");
        Intent launch = link != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(link)) : new Intent(Intent.ACTION_MAIN);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The calls property has no default and must be set, since Paths.get receives its value
        // directly.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Splitting into at most three words keeps the JSON text whole even when it holds
            // spaces; a blank line gives one empty word and is skipped.
            String[] words = line.trim().split("\\s+", 3);
            if (words.length < 2) {
                continue;
            }
            // Without a third word the call gets null arguments, which ChannelCall.argument reads
            // as missing keys.
            Map<String, Object> arguments = words.length > 2 ? toMap(new JSONObject(words[2])) : null;
            // Every printed line starts with the channel and method, as in "url openUrl -> success
            // null".
            String heading = words[0] + " " + words[1] + " -> ";
            CallHandler handler = activity.channels.get(words[0]);
            if (handler == null) {
                System.out.println(heading + "no such channel");
                continue;
            }
            // A handler's runtime exception is printed instead of ending the run, so later lines
            // still execute.
            try {
                handler.onMethodCall(new ChannelCall(words[1], arguments), new ChannelResult() {
                    @Override
                    public void success(Object value) {
                        System.out.println(heading + "success " + value);
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        System.out.println(heading + "error " + code + " " + message + " " + details);
                    }

                    @Override
                    public void notImplemented() {
                        System.out.println(heading + "notImplemented");
                    }
                });
            } catch (RuntimeException e) {
                System.out.println(heading + "threw " + e);
            }
            // Only one started intent is taken per line, and taking it removes it from the
            // shadow's queue.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("  started " + started.getAction() + " " + started.getData()
                        + " flags=0x" + Integer.toHexString(started.getFlags()));
            }
        }
    }

    /** Adds an activity of another app that opens VIEW intents of the given schemes. */
    static void installViewer(String... schemes) {
        // Every call uses the same component, and addActivityIfNotPresent keeps a repeat call from
        // adding it twice; each call adds a further filter for its schemes.
        ComponentName viewer = new ComponentName("com.example.player", "com.example.player.PlayerActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents passed to startActivity match only filters with the DEFAULT category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        packages.addIntentFilterForActivity(viewer, filter);
    }

    private static Map<String, Object> toMap(JSONObject object) throws Exception {
        Map<String, Object> map = new HashMap<>();
        // Keys are copied into a HashMap, which keeps no order.
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws Exception {
        // Arrays and objects are converted recursively into nested lists and maps; JSONObject.NULL
        // becomes Java null, and numbers, strings and booleans pass through unchanged.
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int index = 0; index < array.length(); index++) {
                list.add(toValue(array.get(index)));
            }
            return list;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        return value == JSONObject.NULL ? null : value;
    }
}
