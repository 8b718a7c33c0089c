/*
 * Drives the account screens end to end under Robolectric against the server AppRun runs in this
 * JVM. Each test starts from AppRun.secondStart, opens screens from the 我的 tab and follows each
 * new screen with AppRun.next, so clicks must come in the order the app starts activities. The
 * tests then check toasts, values stored in DataSave and the server's own records. SMS codes are
 * read from the server's console: askCode walks the captcha page while printedCode captures what
 * the server prints, and enterCode types the code back.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.User.UserBindThreeActivity;
import cn.taldabex.music.ui.old.music.User.UserChangePassword;
import cn.taldabex.music.ui.old.music.User.UserEditActivity;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;
import cn.taldabex.music.ui.old.music.User.UserRegAcitivityTwo;
import cn.taldabex.music.ui.old.music.User.UserRegActivity;
import cn.taldabex.music.ui.old.music.User.UserRegCodeActivity;

import static org.junit.Assert.*;

/** Jobs 54, 53 and 56: register and recover by phone, third-party sign-in, third-party bindings. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountJobsTest {

    /**
     * Runs the looper and background work for one more second, so work a test started finishes
     * under that test.
     */
    @After
    public void settle() {
        AppRun.settle(Duration.ofSeconds(1));
    }

    /**
     * Asks for a code on the phone screen and passes the captcha page that opens. The WebView runs
     * no script here, so the test does what the page's button does: it asks the server to verify,
     * which sends the code, and hands the answer to the page's bridge. Returns the code from the
     * server's console.
     */
    private static String askCode(Activity reg, String phone) {
        ((EditText) reg.findViewById(R.id.user_register_edt_mobile)).setText(phone);
        reg.findViewById(R.id.user_register_btn_code).performClick();
        // The captcha screen is started asynchronously, so the test waits for its queued intent;
        // AppRun.next would return null without it.
        assertTrue(AppRun.until(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Activity page = AppRun.next();
        assertTrue(page instanceof UserRegCodeActivity);
        ShadowWebView web = Shadows.shadowOf((WebView) page.findViewById(R.id.wv_content));
        // A one-element array lets the lambda store the answer, since a lambda may only capture
        // effectively final locals.
        String[] answer = new String[1];
        // The fetch runs inside printedCode so the console is captured while the server sends the
        // code; the lambda returns true on its first call, so until does not idle.
        String code = printedCode(phone, () -> {
            try (InputStream in = new URL(new URL(web.getLastLoadedUrl()), "verify?phone=" + phone).openStream()) {
                answer[0] = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (java.io.IOException e) {
                // BooleanSupplier cannot throw checked exceptions, so the IOException is wrapped.
                throw new IllegalStateException(e);
            }
            return true;
        });
        ((UserRegCodeActivity.NxhCodeInterface) web.getJavascriptInterface("NxhCodeInterface")).getVerifyResult(answer[0]);
        assertTrue(page.isFinishing());
        ShadowActivity done = Shadows.shadowOf(page);
        // Passes the finished page's result code and data to the registration screen's
        // onActivityResult by hand, as the system would; without it that screen does not learn the
        // captcha passed.
        Shadows.shadowOf(reg).receiveResult(page.getIntent(), done.getResultCode(), done.getResultIntent());
        return code;
    }

    /**
     * The SMS code that the server prints on its console for the phone while the app runs until
     * the condition holds.
     */
    static String printedCode(String phone, BooleanSupplier sent) {
        // The current stream is kept so the finally block puts it back even when the wait fails;
        // otherwise all later output would go into the buffer.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush sends each println into the buffer at once, so the text is there when the wait
        // ends.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            assertTrue(AppRun.until(sent));
        } finally {
            System.setOut(console);
        }
        // A printed line "SMS 13900012345: 4821" gives group(1) = "4821"; a line for another phone
        // does not match.
        Matcher code = Pattern.compile("SMS " + phone + ": (\\d+)").matcher(printed.toString(StandardCharsets.UTF_8));
        // find stops at the first match, so if several codes were printed for the phone in this
        // window the earliest is returned.
        assertTrue(code.find());
        return code.group(1);
    }

    /** Types the code and goes on; a wrong code is refused first with the server's message. */
    private static Activity enterCode(Activity reg, String code) {
        EditText field = reg.findViewById(R.id.user_register_edt_code);
        // One extra digit makes a code that cannot match, so the first click must be refused with
        // the server's message while the screen stays open.
        field.setText(code + "0");
        ((android.widget.CheckBox) reg.findViewById(R.id.ivAgreementSelect)).setChecked(true);
        reg.findViewById(R.id.user_register_btn_onekey).performClick();
        assertTrue(AppRun.toast("验证码错误"));
        assertFalse(reg.isFinishing());
        field.setText(code);
        reg.findViewById(R.id.user_register_btn_onekey).performClick();
        // On the right code the screen finishes and starts the next step: the registration form,
        // or the password reset when the screen was opened for recovery.
        assertTrue(AppRun.until(reg::isFinishing));
        return AppRun.next();
    }

    @Test
    public void anAccountIsRegisteredByPhoneAndItsPasswordRecovered() throws Exception {
        // nanoTime % 100_000_000 falls in 0..99,999,999 and is padded to eight digits, so 12345
        // gives "13900012345" and the name "新妈妈2345"; each run uses a new 11-digit number.
        String phone = String.format("139%08d", System.nanoTime() % 100_000_000L);
        String name = "新妈妈" + phone.substring(7);
        MainActivity main = AppRun.secondStart();
        // The due date that the first start's setup stored; registration sends its year and month.
        DataSave.getDataSave().Save_String("2027-06-01", "bithdayText");
        View tab = AppRun.userTab(main);
        tab.findViewById(R.id.btn_regis).performClick();
        Activity reg = AppRun.next();
        assertTrue(reg instanceof UserRegActivity);
        ((EditText) reg.findViewById(R.id.user_register_edt_mobile)).setText("13800000001");
        reg.findViewById(R.id.user_register_btn_code).performClick();
        // This phone is already on the server, so asking a code for it is refused before the fresh
        // phone is tried.
        assertTrue(AppRun.toast("抱歉！该用户已存在。"));

        Activity form = enterCode(reg, askCode(reg, phone));
        assertTrue(form instanceof UserRegAcitivityTwo);
        ((EditText) form.findViewById(R.id.user_reg_username)).setText("小雨妈妈");
        ((EditText) form.findViewById(R.id.user_reg_password)).setText("abc123");
        ((EditText) form.findViewById(R.id.user_reg_repassword)).setText("abc123");
        form.findViewById(R.id.user_reg_regist).performClick();
        // The name typed first is already taken on the server, so the form stays open and the
        // generated name is typed next.
        assertTrue(AppRun.toast("用户名已被注册"));
        ((EditText) form.findViewById(R.id.user_reg_username)).setText(name);
        form.findViewById(R.id.user_reg_regist).performClick();
        assertTrue(AppRun.until(form::isFinishing));
        // The stored uname shows the app counts the user as logged in; the tab's nick name is
        // filled later, hence the wait.
        assertEquals(name, DataSave.getDataSave().Load_String("uname"));
        assertTrue(AppRun.until(() -> ((TextView) tab.findViewById(R.id.nick_name)).getText().toString().equals(name)));

        // Signed out from the profile screen, the new account recovers its password by phone.
        tab.findViewById(R.id.rl_person).performClick();
        Activity edit = AppRun.next();
        assertTrue(edit instanceof UserEditActivity);
        edit.findViewById(R.id.useredit_logout_bt).performClick();
        // The 我的 tab shows its logged-out face and opens the login screen.
        assertTrue(AppRun.until(() -> tab.findViewById(R.id.rLayout_noLogin).getVisibility() == View.VISIBLE));
        Activity login = AppRun.next();
        assertTrue(login instanceof UserLoginActivity);
        // The login screen's recovery button opens the same phone screen as registration, and the
        // code steps repeat with the same phone.
        login.findViewById(R.id.btn_reg_get).performClick();
        Activity recover = AppRun.next();
        assertTrue(recover instanceof UserRegActivity);
        Activity reset = enterCode(recover, askCode(recover, phone));
        assertTrue(reset instanceof UserChangePassword);
        // Reached with a phone code, the reset screen hides the current-password field, so only
        // the new password is typed.
        assertEquals(View.GONE, reset.findViewById(R.id.edit_password).getVisibility());
        ((EditText) reset.findViewById(R.id.edit_newpassword)).setText("xyz789");
        ((EditText) reset.findViewById(R.id.edit_repassword)).setText("xyz789");
        reset.findViewById(R.id.savesend).performClick();
        assertTrue(AppRun.until(reset::isFinishing));
        // The screen has already finished, so the latest toast is read at once instead of waited
        // for.
        assertEquals("密码重置成功！", ShadowToast.getTextOfLatestToast());

        AppRun.enter(login, name, "abc123");
        // The password from registration no longer works after the reset.
        assertTrue(AppRun.toast("用户名或密码错误"));
        // The phone number serves as login name with the new password, and the tab shows the
        // account's name again.
        AppRun.enter(login, phone, "xyz789");
        assertTrue(AppRun.until(login::isFinishing));
        assertTrue(AppRun.until(() -> ((TextView) tab.findViewById(R.id.nick_name)).getText().toString().equals(name)));
    }

    @Test
    public void aThirdPartySignInFailsAndLeavesTheLoginScreenOpen() {
        View tab = AppRun.userTab(AppRun.secondStart());
        tab.findViewById(R.id.btn_login).performClick();
        Activity login = AppRun.next();
        login.findViewById(R.id.login2).performClick();
        // Without the agreement ticked, a third-party button only shows this toast.
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) login.findViewById(R.id.agreementCheckBox)).setChecked(true);
        for (int button : new int[]{R.id.login1, R.id.login2, R.id.login3}) {
            login.findViewById(button).performClick();
            // Gives the sign-in attempt time to answer before the screen and the started
            // activities are checked.
            AppRun.settle(Duration.ofMillis(300));
            assertFalse(login.isFinishing());
            // next also takes any queued intent, so an activity started by one button cannot be
            // seen as started by the next.
            assertNull(AppRun.next());
        }
        // None of the three attempts stored a user id.
        assertEquals("none", DataSave.getDataSave().Load_String("uid"));
    }

    @Test
    public void theBindingsAreShownAndOneIsUnbound() throws Exception {
        // WeChat was bound to the account on another phone, where the sign-in service works.
        AppRun.call("action", "BindAccount", "useremail", "小雨妈妈", "userpwd", "123456",
                "openfrom", "2", "openid", "wx-xiaoyu");
        // The binding is made on the server before the app starts, so the binding screen finds it
        // when it loads.
        View tab = AppRun.userTab(AppRun.secondStart());
        tab.findViewById(R.id.btn_login).performClick();
        AppRun.logIn(AppRun.next());
        tab.findViewById(R.id.rl_person).performClick();
        Activity edit = AppRun.next();
        edit.findViewById(R.id.thirdbind_bt).performClick();
        Activity bind = AppRun.next();
        assertTrue(bind instanceof UserBindThreeActivity);
        ImageView wx = bind.findViewById(R.id.weixinbind_image);
        ImageView qq = bind.findViewById(R.id.qqbind_image);
        // lock_open marks a bound platform and close_lock an unbound one; the binding screen loads
        // its state asynchronously, hence the wait for the WeChat icon.
        assertTrue(AppRun.until(() -> Shadows.shadowOf(wx.getDrawable()).getCreatedFromResId() == R.drawable.lock_open));
        assertEquals(R.drawable.close_lock, Shadows.shadowOf(qq.getDrawable()).getCreatedFromResId());

        wx.performClick();
        assertTrue(AppRun.toast("解除绑定成功"));
        assertEquals(R.drawable.close_lock, Shadows.shadowOf(wx.getDrawable()).getCreatedFromResId());
        // The server's own record, asked directly for user id 1, shows wx as 0 after the unbind.
        assertEquals(0, AppRun.call("action", "GetPlatformLimit", "userid", "1").getJSONObject("info").getInt("wx"));

        // Binding goes through the sign-in service, which refuses.
        qq.performClick();
        assertTrue(AppRun.toast("QQ 不可用"));
        // A refused bind leaves the QQ icon unchanged.
        assertEquals(R.drawable.close_lock, Shadows.shadowOf(qq.getDrawable()).getCreatedFromResId());
    }
}
