/*
 * Answers named method calls from a channel by running the group of actions that the kind value
 * selects. The groups open a URL, read and write app preferences, return the activity's initial
 * deep link, report storage directory paths, expose a second view of the display preferences,
 * check and open unknown-source install settings, answer package and version queries, and launch a
 * player screen by URI. Each branch reads call.method, ends by calling success, error or
 * notImplemented on the result, and then returns. All groups share the activity as their context,
 * and groups 1 and 4 read and write the same preference file.
 */
package handlers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.el3omda.androidtv.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import text.IntParsing;
import text.Splitting;

import results.ChannelResult;

import channel.CallHandler;

import calls.ChannelCall;

import tuples.KeyValuePair;

import collections.EmptyItems;
import collections.Joining;

import runtime.RuntimeSupport;

/**
 * Holds no state beyond its two final fields, so the outcome of a call depends only on kind, the
 * call itself and what the activity's preferences and package manager return.
 */
public final class ChannelHandler implements CallHandler {
    // Selects which group of channel methods this handler answers.
    public final int kind;
    /**
     * Context for every branch: the preference file, the package manager, the files and cache
     * directories, startActivity, and the initialDeepLink field that group 2 reads.
     */
    public final MainActivity activity;

    /**
     * Any int is accepted for kind; a value outside 0 to 6 falls to the default group, so it
     * answers version queries rather than failing.
     */
    public ChannelHandler(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onMethodCall(ChannelCall call, ChannelResult result) {
        // Holds group 1's reply before it goes to success; depending on the method it is a
        // Boolean, a Double, a String, a List or null.
        Object value;
        File directory;
        Object canInstall;
        Intent settingsIntent;
        int version;
        String versionName;
        switch (kind) {
            case 0:
                RuntimeSupport.checkParameter(this.activity, "this$0");
                RuntimeSupport.checkParameter(call, "call");
                // Only openUrl is handled in this group; every other name ends in notImplemented.
                if (RuntimeSupport.equal(call.method, "openUrl")) {
                    String url = (String) call.argument("url");
                    if (url != null) {
                        // Uri.parse does not validate its input, so any non-null string becomes
                        // the VIEW target, and success is reported as soon as startActivity
                        // returns.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.activity.startActivity(intent);
                        result.success(null);
                        return;
                    }
                    // A missing url argument is reported as error INVALID_URL rather than as
                    // notImplemented.
                    result.error("INVALID_URL", "URL is null", null);
                    return;
                }
                result.notImplemented();
                return;
            case 1:
                RuntimeSupport.checkParameter(this.activity, "this$0");
                RuntimeSupport.checkParameter(call, "call");
                // Groups 1 and 4 share the "AppPrefs" file and the keys font_size, language and
                // theme_mode, so a write through either group is seen by the other; the key names
                // must stay identical.
                SharedPreferences sharedPreferences = this.activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
                // A null method name skips the switch and reaches notImplemented at the end of the
                // group.
                String prefsMethod = call.method;
                if (prefsMethod != null) {
                    // The hash switch narrows the name to one candidate, and the equals test in
                    // each case confirms it; a name whose hash matches a label but whose text
                    // differs breaks out to notImplemented.
                    switch (prefsMethod.hashCode()) {
                        case -1979198961:
                            if (prefsMethod.equals("saveThemeMode")) {
                                Boolean isDarkMode = (Boolean) call.argument("isDarkMode");
                                // A missing isDarkMode argument is saved as dark (true), the same
                                // default getThemeMode uses when nothing is stored.
                                boolean darkMode = isDarkMode != null ? isDarkMode.booleanValue() : true;
                                sharedPreferences.edit().putBoolean("theme_mode", darkMode).apply();
                                value = true;
                                result.success(value);
                                return;
                            }
                            break;
                        case -1851466138:
                            if (prefsMethod.equals("getFontSize")) {
                                // The stored float is widened to Double for the reply, so a saved
                                // 1.1 comes back as 1.100000023841858.
                                value = Double.valueOf(sharedPreferences.getFloat("font_size", 1.0f));
                                result.success(value);
                                return;
                            }
                            break;
                        case -1762681699:
                            if (prefsMethod.equals("saveHiddenLeagues")) {
                                List hiddenLeagues = (List) call.argument("hiddenLeagues");
                                if (hiddenLeagues == null) {
                                    // A missing list is treated as empty, so the stored text is
                                    // cleared rather than left unchanged.
                                    hiddenLeagues = EmptyItems.INSTANCE;
                                }
                                // The ids are joined with "," as the separator, the same separator
                                // getHiddenLeagues splits on, so both methods must keep it.
                                sharedPreferences.edit().putString("hidden_leagues", Joining.join(hiddenLeagues, ",", null, null, null, 62)).apply();
                                value = null;
                                // saveHiddenLeagues replies null, while the other save methods in
                                // this group reply true.
                                result.success(value);
                                return;
                            }
                            break;
                        case -1548822349:
                            if (prefsMethod.equals("saveReceiverIP")) {
                                String ip = (String) call.argument("ip");
                                if (ip == null) {
                                    // A missing ip is stored as "", which is also getReceiverIP's
                                    // default, so "never saved" and "saved without an ip" read
                                    // back the same.
                                    ip = "";
                                }
                                sharedPreferences.edit().putString("receiver_ip", ip).apply();
                                value = true;
                                result.success(value);
                                return;
                            }
                            break;
                        case -716982170:
                            if (prefsMethod.equals("saveRemoteMode")) {
                                Boolean isRemoteMode = (Boolean) call.argument("isRemoteMode");
                                // A missing isRemoteMode argument saves false, matching
                                // getRemoteMode's default.
                                boolean remoteMode = isRemoteMode != null ? isRemoteMode.booleanValue() : false;
                                sharedPreferences.edit().putBoolean("remote_mode", remoteMode).apply();
                                value = true;
                                result.success(value);
                                return;
                            }
                            break;
                        case -394733724:
                            if (prefsMethod.equals("getHiddenLeagues")) {
                                // The null guard that follows covers getString returning null, so
                                // the length test below cannot throw.
                                String stored = sharedPreferences.getString("hidden_leagues", "");
                                if (stored == null) {
                                    stored = "";
                                }
                                // Empty text yields the empty list directly instead of splitting
                                // "" into a single empty part.
                                if (stored.length() > 0) {
                                    Iterable<String> parts = Splitting.split(stored, new String[]{","});
                                    List<Integer> ids = new ArrayList<>();
                                    // Parts for which parseOrNull gives null are skipped, so one
                                    // bad entry drops only itself and the rest of the list is
                                    // still returned.
                                    for (String part : parts) {
                                        Integer id = IntParsing.parseOrNull(part);
                                        if (id != null) {
                                            ids.add(id);
                                        }
                                    }
                                    value = ids;

                                } else {
                                    value = EmptyItems.INSTANCE;
                                }
                                result.success(value);
                                return;
                            }
                            break;
                        case -88478900:
                            if (prefsMethod.equals("getReceiverIP")) {
                                // Replies "" when no IP has been saved.
                                value = sharedPreferences.getString("receiver_ip", "");
                                result.success(value);
                                return;
                            }
                            break;
                        case 7571542:
                            if (prefsMethod.equals("getThemeMode")) {
                                // Defaults to true, so an app that has never saved a theme reports
                                // dark mode.
                                value = Boolean.valueOf(sharedPreferences.getBoolean("theme_mode", true));
                                result.success(value);
                                return;
                            }
                            break;
                        case 301201805:
                            if (prefsMethod.equals("saveFontSize")) {
                                Double fontSize = (Double) call.argument("fontSize");
                                // A missing fontSize falls back to 1.0, and the value is narrowed
                                // to float for storage, which can lose precision, as getFontSize
                                // shows.
                                double size = fontSize != null ? fontSize.doubleValue() : 1.0d;
                                sharedPreferences.edit().putFloat("font_size", (float) size).apply();
                                value = true;
                                result.success(value);
                                return;
                            }
                            break;
                        case 307141191:
                            if (prefsMethod.equals("setFirstTimeLaunchComplete")) {

                                // Writes false, so isFirstTimeLaunch reads true only until this is
                                // called once; no method in this handler sets it back to true.
                                sharedPreferences.edit().putBoolean("first_time_launch", false).apply();
                                value = true;
                                result.success(value);
                                return;
                            }
                            break;
                        case 375730650:
                            if (prefsMethod.equals("setLanguage")) {
                                String langCode = (String) call.argument("langCode");
                                if (langCode == null) {
                                    // A missing langCode is saved as "ar", but getLanguage's own
                                    // default is null, so an unset language reads as null here and
                                    // as "ar" through group 4's getState.
                                    langCode = "ar";
                                }
                                sharedPreferences.edit().putString("language", langCode).apply();
                                value = true;
                                result.success(value);
                                return;
                            }
                            break;
                        case 464310478:
                            if (prefsMethod.equals("getLanguage")) {
                                // Unlike group 4, this passes null as the default, so the reply is
                                // null until a language is saved.
                                value = sharedPreferences.getString("language", null);
                                result.success(value);
                                return;
                            }
                            break;
                        case 741118951:
                            if (prefsMethod.equals("saveLeagues")) {
                                List leagues = (List) call.argument("leagues");
                                if (leagues == null) {
                                    leagues = EmptyItems.INSTANCE;
                                }
                                // Uses the same comma format as saveHiddenLeagues but under the
                                // key "leagues", and replies true.
                                sharedPreferences.edit().putString("leagues", Joining.join(leagues, ",", null, null, null, 62)).apply();
                                value = true;
                                result.success(value);
                                return;
                            }
                            break;
                        case 743361279:
                            if (prefsMethod.equals("getRemoteMode")) {
                                value = Boolean.valueOf(sharedPreferences.getBoolean("remote_mode", false));
                                result.success(value);
                                return;
                            }
                            break;
                        case 785491300:
                            if (prefsMethod.equals("setSelectPageShown")) {
                                // Only ever writes true; no method in this handler clears the
                                // flag.
                                sharedPreferences.edit().putBoolean("select_page_shown", true).apply();
                                value = true;
                                result.success(value);
                                return;
                            }
                            break;
                        case 871364998:
                            if (prefsMethod.equals("getReceiverPort")) {
                                // Replies 8080 when no port has been saved, the same default
                                // saveReceiverPort uses for a missing argument.
                                value = sharedPreferences.getInt("receiver_port", 8080);
                                result.success(value);
                                return;
                            }
                            break;
                        case 1087320046:
                            if (prefsMethod.equals("getLeagues")) {
                                // Same parsing as getHiddenLeagues, with empty text giving the
                                // empty list and unparsable parts dropped, but reading the
                                // "leagues" key.
                                String storedLeagues = sharedPreferences.getString("leagues", "");
                                if (storedLeagues == null) {
                                    storedLeagues = "";
                                }
                                if (storedLeagues.length() > 0) {
                                    Iterable<String> leagueParts = Splitting.split(storedLeagues, new String[]{","});
                                    ArrayList leagueIds = new ArrayList();
                                    for (String leaguePart : leagueParts) {
                                        Integer leagueId = IntParsing.parseOrNull(leaguePart);
                                        if (leagueId != null) {
                                            leagueIds.add(leagueId);
                                        }
                                    }
                                    value = leagueIds;
                                } else {
                                    value = EmptyItems.INSTANCE;
                                }
                                result.success(value);
                                return;
                            }
                            break;
                        case 1113500572:
                            if (prefsMethod.equals("isSelectPageShown")) {
                                // Reads false until setSelectPageShown has run.
                                value = Boolean.valueOf(sharedPreferences.getBoolean("select_page_shown", false));
                                result.success(value);
                                return;
                            }
                            break;
                        case 1544476966:
                            if (prefsMethod.equals("isFirstTimeLaunch")) {

                                value = Boolean.valueOf(sharedPreferences.getBoolean("first_time_launch", true));
                                result.success(value);
                                return;
                            }
                            break;
                        case 1935616301:
                            if (prefsMethod.equals("saveReceiverPort")) {
                                Integer port = (Integer) call.argument("port");
                                // A missing port argument saves 8080, so getReceiverPort cannot
                                // tell a default write from an explicit 8080.
                                int portValue = port != null ? port.intValue() : 8080;
                                sharedPreferences.edit().putInt("receiver_port", portValue).apply();
                                value = true;
                                result.success(value);
                                return;
                            }
                            break;
                    }
                }
                // Reached for a null method name, an unknown name, or a hash match whose equals
                // test failed.
                result.notImplemented();
                return;
            case 2:
                RuntimeSupport.checkParameter(this.activity, "this$0");
                RuntimeSupport.checkParameter(call, "call");
                if (RuntimeSupport.equal(call.method, "getInitialDeepLink")) {
                    // Replies with whatever the activity's initialDeepLink holds at the time of
                    // the call, which may be null.
                    result.success(this.activity.initialDeepLink);
                    return;
                } else {
                    result.notImplemented();
                    return;
                }

            case 3:
                RuntimeSupport.checkParameter(this.activity, "this$0");
                RuntimeSupport.checkParameter(call, "call");
                String dirMethod = call.method;
                if (dirMethod != null) {
                    // Here a hash match with a different name returns notImplemented directly
                    // instead of breaking out; the reply is the same.
                    switch (dirMethod.hashCode()) {
                        case -1832373352:
                            if (dirMethod.equals("getApplicationSupportDirectory")) {
                                // The support and documents directories both map to getFilesDir,
                                // so these two methods return the same path.
                                directory = this.activity.getFilesDir();
                                result.success(directory.getAbsolutePath());
                                return;
                            }
                            result.notImplemented();
                            return;

                        case 1200320591:
                            if (dirMethod.equals("getApplicationDocumentsDirectory")) {
                                directory = this.activity.getFilesDir();
                                result.success(directory.getAbsolutePath());
                                return;
                            }
                            result.notImplemented();
                            return;

                        case 1711844626:
                            if (dirMethod.equals("getTemporaryDirectory")) {
                                // The temporary directory is the activity's cache directory, whose
                                // files the system may delete when storage runs low.
                                directory = this.activity.getCacheDir();
                                result.success(directory.getAbsolutePath());
                                return;
                            }
                            result.notImplemented();
                            return;

                    }
                }
                // Reached for a null method name or a name whose hash matches no case.
                result.notImplemented();
                return;
            case 4:
                RuntimeSupport.checkParameter(this.activity, "this$0");
                RuntimeSupport.checkParameter(call, "call");
                // Uses the same preference file and key names as group 1, so values written here
                // are read there and the other way round.
                SharedPreferences statePreferences = this.activity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
                String stateMethod = call.method;
                if (stateMethod != null) {
                    // A switch on a String throws NullPointerException for null, which is why the
                    // null check above must come first.
                    switch (stateMethod) {
                        case "updateFontSize":
                            Double fontSizeArg = (Double) call.argument("fontSize");
                            double sizeValue = fontSizeArg != null ? fontSizeArg.doubleValue() : 1.0d;
                            statePreferences.edit().putFloat("font_size", (float) sizeValue).apply();
                            // Replies null, whereas group 1's equivalent save methods reply true.
                            result.success(null);
                            return;
                        case "getState":
                            float fontSizeValue = statePreferences.getFloat("font_size", 1.0f);
                            // Defaults to "ar" when no language is stored, and the null check that
                            // follows keeps that default if getString returns null.
                            String storedLanguage = statePreferences.getString("language", "ar");
                            if (storedLanguage == null) {
                                storedLanguage = "ar";
                            }
                            boolean darkModeValue = statePreferences.getBoolean("theme_mode", true);
                            // With nothing stored, the reply is fontSize 1.0, language "ar" and
                            // isDarkMode true.
                            KeyValuePair[] entries = new KeyValuePair[3];
                            entries[0] = new KeyValuePair("fontSize", Double.valueOf(fontSizeValue));
                            entries[1] = new KeyValuePair("language", storedLanguage);
                            entries[2] = new KeyValuePair("isDarkMode", Boolean.valueOf(darkModeValue));

                            // LinkedHashMap keeps insertion order, so the keys always come out as
                            // fontSize, language, isDarkMode.
                            LinkedHashMap state = new LinkedHashMap(RuntimeSupport.mapCapacity(entries.length));
                            for (int index = 0; index < entries.length; index++) {
                                KeyValuePair entry = entries[index];
                                state.put(entry.first, entry.second);
                            }
                            result.success(state);
                            return;

                        case "setLanguage":
                            // Reads the argument key "language", while group 1's setLanguage reads
                            // "langCode"; both write the same preference.
                            String languageArg = (String) call.argument("language");
                            if (languageArg == null) {
                                languageArg = "ar";
                            }
                            statePreferences.edit().putString("language", languageArg).apply();
                            result.success(null);
                            return;

                        case "setThemeMode":
                            Boolean isDarkModeArg = (Boolean) call.argument("isDarkMode");
                            // A missing argument saves dark mode (true), the same default getState
                            // reads.
                            boolean darkModeArg = isDarkModeArg != null ? isDarkModeArg.booleanValue() : true;
                            statePreferences.edit().putBoolean("theme_mode", darkModeArg).apply();
                            result.success(null);
                            return;

                        default:
                            break;

                    }
                }
                result.notImplemented();
                return;


            case 5:
                RuntimeSupport.checkParameter(this.activity, "this$0");
                RuntimeSupport.checkParameter(call, "call");
                String installMethod = call.method;
                if (RuntimeSupport.equal(installMethod, "canInstallUnknownSources")) {
                    // From Android 8.0 (API 26) permission to install from unknown sources is
                    // granted per app and queried here; on older versions the reply is always true
                    // without any check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        canInstall = Boolean.valueOf(this.activity.getPackageManager().canRequestPackageInstalls());
                    } else {
                        canInstall = Boolean.TRUE;
                    }
                    result.success(canInstall);
                    return;
                }
                if (RuntimeSupport.equal(installMethod, "openUnknownSourcesSettings")) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // The data URI is "package:" followed by this app's package name, so
                            // the settings page opens on this app's own entry.
                            settingsIntent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                            settingsIntent.setData(Uri.parse("package:" + this.activity.getApplicationContext().getPackageName()));
                        } else {
                            // Older versions have no per-app page, so the general security
                            // settings screen is opened instead.
                            settingsIntent = new Intent("android.settings.SECURITY_SETTINGS");
                        }
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.activity.startActivity(settingsIntent);
                        result.success(Boolean.TRUE);
                        return;
                    } catch (Exception e) {
                        // Any failure in building or starting the intent, such as no activity
                        // handling it, replies OPEN_SETTINGS_ERROR with the exception's message.
                        result.error("OPEN_SETTINGS_ERROR", e.getMessage(), null);
                        return;
                    }
                }
                result.notImplemented();
                return;


            // Placed before case 6, but switch order does not matter: kind 6 still goes to its own
            // case, and every value outside 0 to 6 comes here.
            default:

                RuntimeSupport.checkParameter(this.activity, "this$0");
                RuntimeSupport.checkParameter(call, "call");
                String versionMethod = call.method;
                if (versionMethod != null) {

                    switch (versionMethod.hashCode()) {
                        case -733963258:
                            if (versionMethod.equals("getAppPackageName")) {
                                // Returns the package name directly; unlike the two version
                                // queries, this branch has no try block.
                                result.success(this.activity.getPackageName());
                                return;
                            }
                            result.notImplemented();
                            return;
                        case -954130694:
                            if (versionMethod.equals("getAppVersionCode")) {
                                try {
                                    // getPackageInfo for the app's own package with flags 0 gives
                                    // the integer versionCode; any exception becomes
                                    // VERSION_CODE_ERROR with the exception message as details.
                                    version = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionCode;

                                    result.success(version);
                                    return;
                                } catch (Exception e) {
                                    result.error("VERSION_CODE_ERROR", "Failed to get app version code", e.getMessage());
                                    return;
                                }
                            }
                            result.notImplemented();
                            return;
                        case 1186364269:
                            if (versionMethod.equals("getAppVersion")) {
                                try {
                                    // versionName is passed on as it is, so the reply is null when
                                    // the package declares no version name.
                                    versionName = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName;
                                    result.success(versionName);
                                    return;
                                } catch (Exception e) {
                                    result.error("VERSION_ERROR", "Failed to get app version", e.getMessage());
                                    return;
                                }
                            }
                            result.notImplemented();
                            return;

                    }
                }
                // Reached for a null method name or a name whose hash matches no case.
                result.notImplemented();
                return;

            case 6:
                RuntimeSupport.checkParameter(this.activity, "this$0");
                RuntimeSupport.checkParameter(call, "call");
                String playerMethod = call.method;
                if (RuntimeSupport.equal(playerMethod, "startPlayerActivity")) {
                    String data = (String) call.argument("data");
                    String scheme = (String) call.argument("scheme");
                    if (data != null && scheme != null) {
                        // The builder sets no authority, so scheme "demo" with data "a b" gives
                        // demo:/player?data=a%20b; appendQueryParameter encodes the value.
                        Uri playerUri = new Uri.Builder().scheme(scheme).encodedPath("/player").appendQueryParameter("data", data).build();
                        Intent playerIntent = new Intent("android.intent.action.VIEW");
                        playerIntent.setData(playerUri);
                        // setFlags replaces all flags on the intent instead of adding to them,
                        // leaving FLAG_ACTIVITY_NEW_TASK as the only one.
                        playerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            // A missing handler is turned into a thrown exception so that it and
                            // any failure from startActivity both reach the same catch and reply
                            // ERROR_STARTING_ACTIVITY.
                            if (playerIntent.resolveActivity(this.activity.getPackageManager()) == null) {
                                throw new Exception("Target activity not found");
                            }
                            this.activity.startActivity(playerIntent);
                            result.success(null);
                            return;
                        } catch (Exception e) {
                            result.error("ERROR_STARTING_ACTIVITY", e.getMessage(), e.toString());
                            return;
                        }
                    }
                    // Reached when either argument is missing; both are required before any URI is
                    // built.
                    result.error("INVALID_ARGUMENT", "Data or Scheme is missing", "Both 'data' and 'scheme' are required");
                    return;
                }
                // Any name other than startPlayerActivity and testForUpdate gets notImplemented
                // here.
                if (!RuntimeSupport.equal(playerMethod, "testForUpdate")) {
                    result.notImplemented();
                    return;
                }
                String updateData = (String) call.argument("data");
                if (updateData != null) {
                    // The scheme is fixed to testForUpdate instead of coming from an argument, so
                    // data "x" gives testForUpdate:/player?data=x.
                    Uri updateUri = new Uri.Builder().scheme("testForUpdate").encodedPath("/player").appendQueryParameter("data", updateData).build();
                    Intent updateIntent = new Intent("android.intent.action.VIEW");
                    updateIntent.setData(updateUri);
                    updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // As with startPlayerActivity, a missing handler is thrown and caught
                        // below so that it replies ERROR_STARTING_ACTIVITY.
                        if (updateIntent.resolveActivity(this.activity.getPackageManager()) == null) {
                            throw new Exception("Target activity not found");
                        }
                        this.activity.startActivity(updateIntent);
                        result.success(null);
                        return;
                    } catch (Exception e) {
                        result.error("ERROR_STARTING_ACTIVITY", e.getMessage(), e.toString());
                        return;
                    }
                }
                // A missing data argument replies INVALID_ARGUMENT without building or starting
                // any intent.
                result.error("INVALID_ARGUMENT", "Data is missing", "Data is required");
                return;

        }
    }
}
