package cn.taldabex.music;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;
import cn.taldabex.music.ui.old.music.User.UserSignInActivity;

import static org.junit.Assert.*;

/** Jobs 52, 57 and 58: log in, the personal centre (我的 tab), the daily check-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserJobsTest {

    /** A second start (as MainScreenTest), then the 我的 tab; returns the tab's view. */
    private static View userTab() {
        return AppRun.userTab(AppRun.secondStart());
    }

    /** From the 我的 tab's login button, types the test account; ticks the agreement if asked. */
    private static Activity login(View tab, boolean tick) {
        tab.findViewById(R.id.btn_login).performClick();
        Activity login = AppRun.next();
        assertTrue(login instanceof UserLoginActivity);
        ((EditText) login.findViewById(R.id.login_username)).setText("小雨妈妈");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        ((CheckBox) login.findViewById(R.id.agreementCheckBox)).setChecked(tick);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** The profile load that a login starts ends here, not in the next test's looper. */
    @After
    public void settle() {
        AppRun.settle(Duration.ofSeconds(1));
    }

    private static String shown(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void loggingInNeedsTheAgreementTickAndStoresTheSession() {
        View tab = userTab();
        Activity login = login(tab, false);
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        ((CheckBox) login.findViewById(R.id.agreementCheckBox)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(AppRun.until(login::isFinishing));
        assertEquals("1", DataSave.getDataSave().Load_String("uid"));
        assertEquals("小雨妈妈", DataSave.getDataSave().Load_String("uname"));
    }

    @Test
    public void thePersonalCentreShowsTheLoggedInUser() {
        View tab = userTab();
        assertTrue(AppRun.until(login(tab, true)::isFinishing));
        assertTrue(AppRun.until(() -> shown(tab, R.id.nick_name).equals("小雨妈妈")));
        // The centre's list fills the tab, and the login button has gone with the logged-out part.
        assertTrue(AppRun.until(() -> tab.findViewById(R.id.list).getHeight() > 0));
        assertFalse(tab.findViewById(R.id.btn_login).isShown());
        assertTrue(shown(tab, R.id.birthday), shown(tab, R.id.birthday).matches("预产期：\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(shown(tab, R.id.range_num).startsWith("LV."));
        // The seed's 140 points, and any the check-in test earned on the shared server.
        assertTrue(Integer.parseInt(shown(tab, R.id.ll_jifen_textdescrip)) >= 140);
    }

    @Test
    public void checkingInRaisesThePointsOncePerDay() {
        View tab = userTab();
        assertTrue(AppRun.until(login(tab, true)::isFinishing));
        assertTrue(AppRun.until(() -> shown(tab, R.id.ll_qiandao_textdescrip).equals("今日还未签到")));
        String before = shown(tab, R.id.ll_jifen_textdescrip);
        String after = String.valueOf(Integer.parseInt(before) + 3);
        tab.findViewById(R.id.rl_qiandao).performClick();
        Activity sign = AppRun.next();
        assertTrue(sign instanceof UserSignInActivity);
        ((EditText) sign.findViewById(R.id.sign_edit)).setText("今天也很好");
        sign.findViewById(R.id.right_btn).performClick();
        assertTrue(AppRun.until(sign::isFinishing));
        assertTrue(AppRun.until(() -> shown(tab, R.id.ll_jifen_textdescrip).equals(after)));
        // The same day: the centre refuses, and so does the server if the screen is opened anyway.
        tab.findViewById(R.id.rl_qiandao).performClick();
        assertEquals("您今天已经签到过了!", ShadowToast.getTextOfLatestToast());
        Activity again = AppRun.start(new android.content.Intent(sign, UserSignInActivity.class));
        ((EditText) again.findViewById(R.id.sign_edit)).setText("再签一次");
        again.findViewById(R.id.right_btn).performClick();
        assertTrue(AppRun.until(again::isFinishing));
        assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
        AppRun.settle(Duration.ofMillis(300));
        assertEquals(after, shown(tab, R.id.ll_jifen_textdescrip));
    }
}
