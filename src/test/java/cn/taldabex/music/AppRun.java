package cn.taldabex.music;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.taldabex.music.ui.LogoActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.music.MainActivity;

/**
 * Runs the program as a person would under Robolectric: the replacement server on loopback, the
 * launcher from the manifest, the screens it starts in turn, and the text they show.
 */
public final class AppRun {

    private static String serverUrl;

    private AppRun() {
    }

    /** Starts the replacement server once and points the app at it (music.server). */
    public static synchronized String server() {
        if (serverUrl == null) {
            try {
                serverUrl = "http://127.0.0.1:" + server.MusicServer.start(0) + "/";
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("music.server", serverUrl);
        }
        return serverUrl;
    }

    /** Starts the activity the manifest names as launcher, as the home screen does. */
    public static Activity launch() {
        server();
        // The app reads the time from System.currentTimeMillis(), which under Robolectric counts
        // from 0.1 s where a device's counts from the epoch (the tools tab, for one, loads nothing
        // within 5 s of the time 0): the device's time.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // A new process starts with no stored settings object; the sandbox keeps statics between
        // tests, so the one left by an earlier test goes (tests load the application lazily), and
        // again once the application is up, in case work left over from that test made one for
        // the old application meanwhile.
        ReflectionHelpers.setStaticField(DataSave.class, "instance", null);
        RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(DataSave.class, "instance", null);
        // Frames come as the clock moves, so that a looping animation does not hold the looper.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return start(main);
    }

    /**
     * A later start: the first one gave the agreement and saw the intro. Returns the main screen
     * that the launcher opens.
     */
    public static MainActivity secondStart() {
        return secondStart(null);
    }

    /** A later start whose first start's setup also stored the region (Beijing) and the due date. */
    public static MainActivity secondStart(LocalDate due) {
        // The first start: the agreement given by its button starts the SDKs (push registers the
        // device), then the intro runs; its end is recorded as the intro does.
        launch();
        dialog().findViewById(R.id.o_yes).performClick();
        settle(Duration.ofMillis(400));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        DataSave saved = DataSave.getDataSave();
        saved.Save_Int(2, "guide");
        if (due != null) {
            saved.Save_Int(4, "province");
            saved.Save_Int(46, "city");
            saved.Save_String(due.toString(), "bithdayText");
        }
        if (!(launch() instanceof LogoActivity)) {
            throw new AssertionError("the launcher is not the splash screen");
        }
        settle(Duration.ofMillis(400));
        return (MainActivity) next();
    }

    /** The 我的 tab of the main screen, opened by its icon. */
    public static View userTab(MainActivity main) {
        main.findViewById(R.id.iconTV_user).performClick();
        settle(Duration.ofMillis(300));
        return main.getSupportFragmentManager().findFragmentByTag("f3").getView();
    }

    /** Logs the test account 小雨妈妈 in on the login screen the app opened, and waits till it closes. */
    public static void logIn(Activity login) {
        if (!(login instanceof cn.taldabex.music.ui.old.music.User.UserLoginActivity)) {
            throw new AssertionError("not the login screen: " + login);
        }
        enter(login, "小雨妈妈", "123456");
        if (!until(login::isFinishing)) {
            throw new AssertionError("the login screen stayed open");
        }
    }

    /** Types an account on the login screen, ticks the agreement and presses the login button. */
    public static void enter(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.agreementCheckBox)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Whether the app shows the toast within ten seconds. */
    public static boolean toast(String text) {
        return until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The text of every row that the list's adapter makes. */
    public static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.append(text(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    /** The text of every row of the recycler view, scrolled to each in turn. */
    public static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle(Duration.ofMillis(50));
            out.append(text(list));
        }
        return out.toString();
    }

    /** The row of the list that shows the text, scrolling to it as a person would; null if none does. */
    public static View row(ListView list, String text) {
        for (int pos = 0; pos < list.getCount(); pos++) {
            list.setSelection(pos);
            settle(Duration.ofMillis(50));
            for (int i = 0; i < list.getChildCount(); i++) {
                if (text(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Clicks the list's row that shows the text, once it shows, as the list clicks it. */
    public static void clickRow(ListView list, String text) {
        if (!until(() -> row(list, text) != null)) {
            throw new AssertionError(text + " not shown");
        }
        View row = row(list, text);
        int at = list.getPositionForView(row);
        list.performItemClick(row, at, list.getItemIdAtPosition(at));
    }

    /** Logs a seeded user (password 123456) in straight on the server, as her own phone would. */
    public static JSONObject session(String name) throws Exception {
        return call("action", "login", "useremail", name, "userpwd", "123456");
    }

    /** Has the seeded user follow the user with the id, from her own phone (FollowUser toggles). */
    public static void follow(String name, String uid) throws Exception {
        JSONObject who = session(name);
        String[] follow = {"action", "FollowUser", "frienduid", uid, "sid", who.getString("sid"), "userid", who.getString("uid")};
        if (call(follow).getString("msg").equals("已取消关注")) {
            call(follow);
        }
    }

    /** Creates and starts the service of the type that the app asked to start. */
    public static <T extends Service> T service(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (type.getName().equals(started.getComponent().getClassName())) {
                return Robolectric.buildService(type, started).create().startCommand(0, 1).get();
            }
        }
        throw new AssertionError("the app starts " + type.getSimpleName());
    }

    /** A request straight to the server, as another user or device would send it (name, value, ...). */
    public static JSONObject call(String... pairs) throws Exception {
        StringBuilder q = new StringBuilder(server() + "index.php?");
        for (int i = 0; i < pairs.length; i += 2) {
            q.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8")).append('&');
        }
        try (InputStream in = new URL(q.toString()).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Clicks the shown view whose text is the given one. */
    public static boolean click(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks the view with the given text in the dialog shown last. */
    public static boolean dialogClick(String text) {
        return dialog() != null && click(dialog().getWindow().getDecorView(), text);
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle(Duration.ofMillis(100));
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Follows the activity that the app started last, if any. */
    public static Activity next() {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Lets the main looper and background work run for the given time. */
    public static void settle(Duration time) {
        long end = System.currentTimeMillis() + time.toMillis();
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    /** Lets the app run until the condition holds, for ten seconds at most. */
    public static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        }
        return true;
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The visible text of a view tree, one line per text view. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** The visible text of the activity, and of the dialog over it. */
    public static String screen(Activity activity) {
        String text = text(activity.getWindow().getDecorView());
        Dialog dialog = dialog();
        return dialog == null ? text : text + text(dialog.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
