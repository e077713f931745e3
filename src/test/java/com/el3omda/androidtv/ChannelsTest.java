/*
 * Tests the channels end to end under Robolectric. Each test launches MainActivity and sends calls
 * through send, which turns name-value pairs into a ChannelCall and records the reply as a list.
 * The tests then check those lists, the values that stay saved between calls, and the intents the
 * activity started. The helpers value and assertError each assert one shape of reply, and
 * assertStarted reads the next started intent.
 */
package com.el3omda.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import calls.ChannelCall;

import results.ChannelResult;

/** Sends each job's calls through the channels that MainActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private static final String LINK = "el3omda://match/42";

    private MainActivity activity;

    /**
     * Runs before each test, so every test starts from a fresh activity launched by a VIEW intent
     * that carries LINK.
     */
    @Before
    public void launch() {
        activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
    }

    private static MainActivity launch(Intent intent) {
        // setup drives the activity through creation, so onCreate has filled channels before get
        // returns the activity.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The reply as a list: "success" and the value, "error" and the code, or "notImplemented". */
    private List<Object> send(String channel, String method, Object... namesAndValues) {
        // Arguments come as alternating names and values, so ("url", "x") becomes {url=x}; an odd
        // count throws on index + 1, and no pairs give an empty map rather than null.
        Map<String, Object> arguments = new HashMap<>();
        for (int index = 0; index < namesAndValues.length; index += 2) {
            arguments.put((String) namesAndValues[index], namesAndValues[index + 1]);
        }
        List<Object> reply = new ArrayList<>();
        // The handler is looked up by name, so an unregistered channel throws NullPointerException
        // here; error records only the code.
        activity.channels.get(channel).onMethodCall(new ChannelCall(method, arguments), new ChannelResult() {
            @Override
            public void success(Object value) {
                reply.addAll(Arrays.asList("success", value));
            }

            @Override
            public void error(String code, String message, Object details) {
                reply.addAll(Arrays.asList("error", code));
            }

            @Override
            public void notImplemented() {
                reply.add("notImplemented");
            }
        });
        // The list stays empty when the handler never answered, and value then fails on get(0).
        return reply;
    }

    private Object value(String channel, String method, Object... namesAndValues) {
        List<Object> reply = send(channel, method, namesAndValues);
        assertEquals("success", reply.get(0));
        return reply.get(1);
    }

    private void assertError(String code, String channel, String method, Object... namesAndValues) {
        // The whole reply is compared, so a success or a different code fails.
        assertEquals(Arrays.asList("error", code), send(channel, method, namesAndValues));
    }

    private void assertStarted(String action, String data) {
        // getNextStartedActivity removes the intent it returns, so successive calls check the
        // started activities in order.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(data, started.getDataString());
        // Only the NEW_TASK bit is masked out, so any other flags do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void startRegistersEveryChannelAndKeepsTheLaunchLink() {
        // Key order must match CHANNEL_NAMES exactly, which the LinkedHashMap preserves.
        assertEquals(Arrays.asList("url", "preferences", "deep_link", "directories", "display_state",
                "install", "player", "version"), new ArrayList<>(activity.channels.keySet()));
        assertEquals(LINK, value("deep_link", "getInitialDeepLink"));
    }

    @Test
    public void deepLinkIsNullWithoutOne() {
        activity = launch(new Intent(Intent.ACTION_MAIN));
        assertNull(value("deep_link", "getInitialDeepLink"));
    }

    @Test
    public void unknownMethodsAreNotImplemented() {
        // Every channel must answer an unknown method with notImplemented alone; the channel name
        // is the failure message.
        for (String channel : activity.channels.keySet()) {
            assertEquals(channel, Collections.singletonList("notImplemented"), send(channel, "noSuchMethod"));
        }
    }

    @Test
    public void openUrlStartsTheUrlAsNewTask() {
        // A present url replies success with null and starts a VIEW intent for it; a missing url
        // replies INVALID_URL.
        assertNull(value("url", "openUrl", "url", "https://example.com/a"));
        assertStarted(Intent.ACTION_VIEW, "https://example.com/a");
        assertError("INVALID_URL", "url", "openUrl");
    }

    @Test
    public void themeModeSavesAndDefaultsToDark() {
        assertEquals(true, value("preferences", "getThemeMode"));
        value("preferences", "saveThemeMode", "isDarkMode", false);
        assertEquals(false, value("preferences", "getThemeMode"));
    }

    @Test
    public void fontSizeSavesAndDefaultsToOne() {
        // The default comes back as the Double 1.0, and a saved 1.5 reads back equal.
        assertEquals(1.0, value("preferences", "getFontSize"));
        value("preferences", "saveFontSize", "fontSize", 1.5);
        assertEquals(1.5, value("preferences", "getFontSize"));
    }

    @Test
    public void leaguesReadBackAsIntsDroppingOtherParts() {
        assertEquals(Collections.emptyList(), value("preferences", "getLeagues"));
        assertEquals(Collections.emptyList(), value("preferences", "getHiddenLeagues"));
        value("preferences", "saveLeagues", "leagues", Arrays.asList(3, 7));
        assertEquals(Arrays.asList(3, 7), value("preferences", "getLeagues"));
        // Only values that read as ints come back: "12" becomes 12, "x" is dropped and -3 stays.
        value("preferences", "saveHiddenLeagues", "hiddenLeagues", Arrays.asList("12", "x", -3));
        assertEquals(Arrays.asList(12, -3), value("preferences", "getHiddenLeagues"));
    }

    @Test
    public void receiverSettingsSaveAndHaveDefaults() {
        // The defaults are an empty IP, port 8080 and remote mode off; each saved value reads back
        // through its getter.
        assertEquals("", value("preferences", "getReceiverIP"));
        assertEquals(8080, value("preferences", "getReceiverPort"));
        assertEquals(false, value("preferences", "getRemoteMode"));
        value("preferences", "saveReceiverIP", "ip", "127.0.0.1");
        value("preferences", "saveReceiverPort", "port", 9000);
        value("preferences", "saveRemoteMode", "isRemoteMode", true);
        assertEquals("127.0.0.1", value("preferences", "getReceiverIP"));
        assertEquals(9000, value("preferences", "getReceiverPort"));
        assertEquals(true, value("preferences", "getRemoteMode"));
    }

    @Test
    public void launchFlagsTurnOnce() {
        // Before the setters run, first launch is true and the select page is unseen; each setter
        // flips its flag.
        assertEquals(true, value("preferences", "isFirstTimeLaunch"));
        assertEquals(false, value("preferences", "isSelectPageShown"));
        value("preferences", "setFirstTimeLaunchComplete");
        value("preferences", "setSelectPageShown");
        assertEquals(false, value("preferences", "isFirstTimeLaunch"));
        assertEquals(true, value("preferences", "isSelectPageShown"));
    }

    @Test
    public void languageSavesUnderLangCode() {
        assertNull(value("preferences", "getLanguage"));
        value("preferences", "setLanguage", "langCode", "en");
        assertEquals("en", value("preferences", "getLanguage"));
    }

    @Test
    public void displayStateDefaultsInOrder() {
        // The map's keys must iterate as fontSize, language, isDarkMode, with the defaults 1.0,
        // "ar" and true.
        Map<?, ?> state = (Map<?, ?>) value("display_state", "getState");
        assertEquals(Arrays.asList("fontSize", "language", "isDarkMode"), new ArrayList<>(state.keySet()));
        assertEquals(Arrays.asList(1.0, "ar", true), new ArrayList<>(state.values()));
    }

    @Test
    public void displayStateSharesItsKeysWithPreferences() {
        // Values saved through preferences show in display_state, and the calls below check the
        // reverse, so both channels share the same stored values.
        value("preferences", "saveThemeMode", "isDarkMode", false);
        value("preferences", "setLanguage", "langCode", "fr");
        Map<?, ?> state = (Map<?, ?>) value("display_state", "getState");
        assertEquals(Arrays.asList(1.0, "fr", false), new ArrayList<>(state.values()));

        value("display_state", "updateFontSize", "fontSize", 2.0);
        // Here the argument is named language, whereas preferences takes langCode.
        value("display_state", "setLanguage", "language", "en");
        value("display_state", "setThemeMode", "isDarkMode", true);
        assertEquals(2.0, value("preferences", "getFontSize"));
        assertEquals("en", value("preferences", "getLanguage"));
        assertEquals(true, value("preferences", "getThemeMode"));
    }

    @Test
    public void directoriesAreFilesAndCache() {
        // Both the support and the documents directory are the files directory, and the temporary
        // one is the cache directory, compared as absolute paths.
        String files = activity.getFilesDir().getAbsolutePath();
        assertEquals(files, value("directories", "getApplicationSupportDirectory"));
        assertEquals(files, value("directories", "getApplicationDocumentsDirectory"));
        assertEquals(activity.getCacheDir().getAbsolutePath(), value("directories", "getTemporaryDirectory"));
    }

    @Test
    public void installFollowsThePackageManagerAndOpensItsSettings() {
        // Starts false, then follows the shadow package manager; opening the settings replies true
        // and starts the unknown-sources screen for this package.
        assertEquals(false, value("install", "canInstallUnknownSources"));
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(true, value("install", "canInstallUnknownSources"));
        assertEquals(true, value("install", "openUnknownSourcesSettings"));
        assertStarted("android.settings.MANAGE_UNKNOWN_APP_SOURCES", "package:com.el3omda.androidtv");
    }

    @Test
    public void playerStartsTheSchemesApp() {
        // A viewer for both schemes must exist first; without one both methods reply
        // ERROR_STARTING_ACTIVITY, as playerErrors shows.
        Launch.installViewer("myapp", "testForUpdate");
        assertNull(value("player", "startPlayerActivity", "data", "a b", "scheme", "myapp"));
        // data is percent-encoded into a query on the scheme's /player path, so "a b" becomes
        // a%20b.
        assertStarted(Intent.ACTION_VIEW, "myapp:/player?data=a%20b");
        assertNull(value("player", "testForUpdate", "data", "a b"));
        assertStarted(Intent.ACTION_VIEW, "testForUpdate:/player?data=a%20b");
    }

    @Test
    public void playerErrors() {
        // With no viewer installed, well-formed calls fail to start; a missing data or scheme
        // replies INVALID_ARGUMENT.
        assertError("ERROR_STARTING_ACTIVITY", "player", "startPlayerActivity", "data", "a", "scheme", "myapp");
        assertError("ERROR_STARTING_ACTIVITY", "player", "testForUpdate", "data", "a");
        assertError("INVALID_ARGUMENT", "player", "startPlayerActivity", "data", "a");
        assertError("INVALID_ARGUMENT", "player", "startPlayerActivity", "scheme", "myapp");
        assertError("INVALID_ARGUMENT", "player", "testForUpdate");
    }

    @Test
    public void versionComesFromTheManifest() {
        // The expected values must match the manifest of the test build.
        assertEquals("com.el3omda.androidtv", value("version", "getAppPackageName"));
        assertEquals("1.0.0", value("version", "getAppVersion"));
        assertEquals(1, value("version", "getAppVersionCode"));
    }
}
