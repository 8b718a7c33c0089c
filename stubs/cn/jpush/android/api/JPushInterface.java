// Stand-in (stubs/) for JPushInterface of the JPush SDK, a push service that no registry serves.
// It lets the app's code run without the service: nothing is received. As the service does, init
// gives this install a registration id, and the device a udid, each made once and then kept in its
// preferences file ("jpush_stand_in"); whether push is stopped is kept there too.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

import cn.jpush.android.data.JPushCollectControl;

public final class JPushInterface {

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_UDID = "udid";
    private static final String KEY_STOPPED = "stopped";

    private JPushInterface() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setSmartPushEnable(Context context, boolean enable) {
    }

    public static void setLbsEnable(Context context, boolean enable) {
    }

    public static void setCollectControl(Context context, JPushCollectControl control) {
    }

    /** Registers this install: it gets its id the first time, and keeps it. */
    public static void init(Context context) {
        if (getRegistrationID(context).isEmpty()) {
            prefs(context).edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "").substring(0, 19)).apply();
        }
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    /**
     * The id the service registered for this install, or "" before init.
     */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    /**
     * The device's id: its Android id, or one made for it, kept from the first call on.
     */
    public static String getUdid(Context context) {
        String id = prefs(context).getString(KEY_UDID, null);
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            id = id == null || id.isEmpty() ? UUID.randomUUID().toString() : id;
            prefs(context).edit().putString(KEY_UDID, id).apply();
        }
        return id;
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }
}
