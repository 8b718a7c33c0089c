// Stand-in (stubs/) for JPushInterface of the JPush SDK, a push service that no registry serves.
// It lets the app's code run without the service: nothing is received, and no registration id
// exists unless one was registered in its preferences file ("jpush_stand_in", key
// "registration_id"). Whether push is stopped is kept there too, as the service would keep it.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import cn.jpush.android.data.JPushCollectControl;

public final class JPushInterface {

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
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

    public static void init(Context context) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    /**
     * The id the service registered for this device, or "" when none was registered.
     */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    /**
     * The device's own id (Android id), or "" when the device has none.
     */
    public static String getUdid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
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
