/*
 * Exercises the settings screen, the legal and FAQ pages, feedback and the slide-menu contact
 * pages under Robolectric. Each test begins from AppRun.secondStart. The settings helper reaches
 * the settings screen through the user tab and checks its type. The menu helper taps a slide-menu
 * entry by its label. The html helper reads the markup last loaded into a WebView with a base URL.
 * Screens are taken one at a time from AppRun.next, so each assertion depends on the taps made
 * before it in order, and after every test AppRun.settle runs for a second.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import cn.taldabex.music.http.Host;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.music.Adv.AdvActivity;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.More.SettingActivityAbout;
import cn.taldabex.music.ui.old.music.More.SettingActivityFanKui;
import cn.taldabex.music.ui.old.music.More.SettingActivityYsfw;
import cn.taldabex.music.ui.old.music.User.PrivacySettingActivity;
import cn.taldabex.music.ui.old.music.User.UserSetting;
import cn.taldabex.music.ui.old.music.User.UserSetting_wenti;
import cn.taldabex.music.ui.old.music.weixin.WeiXinActivity;

import static org.junit.Assert.*;

/** Jobs 2, 62 and 63: terms and FAQ, the app settings, feedback and contact. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsJobsTest {

    @After
    public void settle() {
        AppRun.settle(Duration.ofSeconds(1));
    }

    /** The settings screen, from the 我的 tab's 设置 row. */
    private static Activity settings() {
        AppRun.userTab(AppRun.secondStart()).findViewById(R.id.rl_setting).performClick();
        Activity settings = AppRun.next();
        assertTrue(settings instanceof UserSetting);
        return settings;
    }

    /** Opens the slide menu and taps its entry with the given name, once the config has set the menu. */
    static void menu(MainActivity main, String name) {
        main.findViewById(R.id.title_bar_left_menu).performClick();
        ListView list = main.findViewById(R.id.listview1);
        // A one-element array lets the lambda pass the matched index out, since locals a lambda
        // captures must be effectively final; it stays -1 until a label matches.
        int[] at = {-1};
        // Polls until the menu lists the entry, and the name becomes the failure message when it
        // never does.
        assertTrue(name, AppRun.until(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each row is built through the adapter instead of read from the list's children,
                // so rows not laid out yet are searched too; a row without the label view is
                // skipped.
                TextView label = list.getAdapter().getView(i, null, list).findViewById(R.id.slidetextView_name);
                if (label != null && name.contentEquals(label.getText())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        }));
        // The matched index serves as both position and id for the click, with a freshly built row
        // as the clicked view.
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
        AppRun.settle(Duration.ofMillis(300));
    }

    private static String html(Activity screen, int webView) {
        // The wait's result is not checked: if nothing was loaded the method returns an empty
        // string, and the callers' contains assertions then fail.
        AppRun.until(() -> Shadows.shadowOf((WebView) screen.findViewById(webView)).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL page = Shadows.shadowOf((WebView) screen.findViewById(webView)).getLastLoadDataWithBaseURL();
        return page == null ? "" : page.data;
    }

    @Test
    public void theFaqAndTheAgreementsOpenUnderTheirTitles() {
        Activity settings = settings();
        settings.findViewById(R.id.set_wenti).performClick();
        Activity faq = AppRun.next();
        assertTrue(faq instanceof UserSetting_wenti);
        // The FAQ is loaded as HTML data, not a URL, so its text is read back through html.
        assertTrue(html(faq, R.id.usersetting_wenti_webview).contains("如何修改预产期"));
        // The agreement links are found by their text in the settings window; each opens
        // AdvActivity with its own title and a URL whose ending is checked.
        AppRun.click(settings.getWindow().getDecorView(), "用户协议");
        Activity terms = AppRun.next();
        assertTrue(terms instanceof AdvActivity);
        assertEquals("胎教盒子用户服务协议", ((TextView) terms.findViewById(R.id.tv_info_top_title)).getText().toString());
        assertTrue(Shadows.shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/app/agreement.html"));
        AppRun.click(settings.getWindow().getDecorView(), "隐私政策");
        Activity privacy = AppRun.next();
        assertEquals("胎教盒子用户隐私政策", ((TextView) privacy.findViewById(R.id.tv_info_top_title)).getText().toString());
        assertTrue(Shadows.shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/app/privacy_music.html"));
    }

    @Test
    public void aLinkToTheLoginPageOpensWithTheSessionOnceLoggedIn() {
        AppRun.click(settings().getWindow().getDecorView(), "用户协议");
        WebView page = AppRun.next().findViewById(R.id.webview);
        WebViewClient client = Shadows.shadowOf(page).getWebViewClient();
        // A login URL built from Host.LoginAPIURI; the page's client must claim it by returning
        // true instead of letting the WebView load it.
        String login = Host.LoginAPIURI() + "agreement";
        assertTrue(client.shouldOverrideUrlLoading(page, login));
        // Claiming the link opened the login screen; once logged in there, the page must reload
        // with a session parameter in its URL.
        AppRun.logIn(AppRun.next());
        assertTrue(AppRun.until(() -> Shadows.shadowOf(page).getLastLoadedUrl().contains("&sid=")));
        // Tapped again once logged in, the link opens with the session only.
        assertTrue(client.shouldOverrideUrlLoading(page, login));
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().contains("&sid="));
    }

    @Test
    public void settingsAreKeptTheCacheIsClearedAndTheSystemPageOpens() {
        Activity settings = settings();
        // Reads the current Wi-Fi setting from which image is visible and taps that one to flip
        // it, so the test works from either start; e.g. with the open image visible, wifiOnly is
        // true and the stored isWifi must be 0.
        boolean wifiOnly = settings.findViewById(R.id.set_wifiImgOpen).getVisibility() == View.VISIBLE;
        settings.findViewById(wifiOnly ? R.id.set_wifiImgOpen : R.id.set_wifiImgClose).performClick();
        // Tapping push here turns push off, which isPushStopped confirms on the reopened screen.
        settings.findViewById(R.id.setting_push).performClick();
        assertEquals(wifiOnly ? 0 : 1, DataSave.getDataSave().Load_Int("isWifi"));
        // The settings screen is finished and opened again from the main activity, so the flipped
        // state must show on new views: with wifiOnly true, set_wifiImgClose must be visible.
        settings.finish();
        AppRun.userTab(MainActivity.mActivity).findViewById(R.id.rl_setting).performClick();
        Activity again = AppRun.next();
        assertEquals(wifiOnly ? View.VISIBLE : View.GONE, again.findViewById(R.id.set_wifiImgClose).getVisibility());
        assertTrue(cn.jpush.android.api.JPushInterface.isPushStopped(again));

        // Clearing asks for confirmation first; only after sure does the toast appear and the
        // cache size read 0KB.
        again.findViewById(R.id.set_clear).performClick();
        AppRun.dialog().findViewById(R.id.sure).performClick();
        assertTrue(AppRun.toast("内存清理完毕"));
        assertEquals("0KB", ((TextView) again.findViewById(R.id.setting_huancun)).getText().toString());

        again.findViewById(R.id.rlPrivacy).performClick();
        Activity privacy = AppRun.next();
        assertTrue(privacy instanceof PrivacySettingActivity);
        // The camera row opens the app's own details page in system settings, addressed by a
        // package URI.
        privacy.findViewById(R.id.rl_camera_permission).performClick();
        Intent system = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        assertEquals("package:cn.taldabex.music", system.getDataString());
    }

    @Test
    public void feedbackReachesTheServerAndTheContactPagesShowItsText() {
        AppRun.userTab(AppRun.secondStart()).findViewById(R.id.rl_idea).performClick();
        Activity feedback = AppRun.next();
        assertTrue(feedback instanceof SettingActivityFanKui);
        ((EditText) feedback.findViewById(R.id.address)).setText("mama@example.com");
        // Posting with only the address filled is refused with a message dialog, which is
        // dismissed by its positive button before the real submit.
        AppRun.click(feedback.getWindow().getDecorView(), "发布");
        assertTrue(AppRun.screen(feedback).contains("反馈不能为空"));
        ((AlertDialog) AppRun.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) feedback.findViewById(R.id.fhfk)).setText("希望增加更多儿歌");
        // The second submit taps right_btn directly and waits until the success text shows on
        // screen.
        feedback.findViewById(R.id.right_btn).performClick();
        assertTrue(AppRun.until(() -> AppRun.screen(feedback).contains("反馈提交成功")));

        // The main activity comes from its static field, since the feedback flow started from the
        // instance secondStart made.
        MainActivity main = MainActivity.mActivity;
        menu(main, "关于我们");
        Activity about = AppRun.next();
        assertTrue(about instanceof SettingActivityAbout);
        assertTrue(html(about, R.id.webView1).contains("陪伴准妈妈"));
        menu(main, "星芽微信");
        Activity wechat = AppRun.next();
        assertTrue(wechat instanceof WeiXinActivity);
        assertTrue(html(wechat, R.id.webView).contains("微信公众号"));
        menu(main, "月嫂服务");
        Activity nurse = AppRun.next();
        assertTrue(nurse instanceof SettingActivityYsfw);
        // The nurse service page loads a URL instead of data, so its URL ending is checked instead
        // of its HTML.
        assertTrue(Shadows.shadowOf((WebView) nurse.findViewById(R.id.chat_webview)).getLastLoadedUrl().endsWith("/muying/ys/"));
    }
}
