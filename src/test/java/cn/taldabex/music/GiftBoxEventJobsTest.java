/*
 * Tests the free gift box and event sign-up flows, both reached through links inside the first
 * story of the 亲子胎教 page. loggedIn stores a due date and logs 小雨妈妈 in through the 我的 tab.
 * educationLink then opens the home entry, taps the story row and finds the anchor with the given
 * text in the HTML the web view was given. It hands that link's href to the page's WebViewClient
 * and returns the screen this starts. The gift box test fills and submits the application form,
 * then checks the box screen, the server record and the one-application rule. The event test signs
 * up with an SMS code and finds the event under my events and favourites.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.Activities.ActivityViewInfo;
import cn.taldabex.music.ui.old.music.Activities.ActivityViewInfoReg;
import cn.taldabex.music.ui.old.music.Ibox.GetIboxActivity;
import cn.taldabex.music.ui.old.music.Ibox.GiftActivity;
import cn.taldabex.music.ui.old.music.User.UserMyHD;
import cn.taldabex.music.ui.old.music.prenataledu.PCPEducation;

import static org.junit.Assert.*;

/**
 * Jobs 51 and 50: the free gift box and events, both opened from the links of a prenatal
 * education page (home tab, 亲子胎教).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GiftBoxEventJobsTest {

    @After
    public void settle() {
        AppRun.settle(Duration.ofSeconds(1));
    }

    /** A second start with the due date that setup stored, and 小雨妈妈 logged in on the 我的 tab. */
    private static MainActivity loggedIn() {
        MainActivity main = AppRun.secondStart();
        // The key is used as spelled; the event test later expects this same 2027-06-01 in the
        // registration form's date field.
        DataSave.getDataSave().Save_String("2027-06-01", "bithdayText");
        View tab = AppRun.userTab(main);
        tab.findViewById(R.id.btn_login).performClick();
        // AppRun.logIn works on the login screen that the tab's login button just opened.
        AppRun.logIn(AppRun.next());
        return main;
    }

    /** The home tab's 亲子胎教 entry, its first story, and the link on that page with the given text. */
    private static Activity educationLink(MainActivity main, String text) {
        // Returns to the home tab, since loggedIn worked on the 我的 tab; the short settle lets the
        // switch finish before the entry is clicked.
        main.findViewById(R.id.iconTV_home).performClick();
        AppRun.settle(Duration.ofMillis(300));
        main.findViewById(R.id.ParentsTaijiaoId).performClick();
        Activity education = AppRun.next();
        assertTrue(education instanceof PCPEducation);
        ListView stories = education.findViewById(R.id.xlistview);
        // More than two adapter entries means the header plus the stories have arrived.
        assertTrue(AppRun.until(() -> stories.getAdapter() != null && stories.getAdapter().getCount() > 2));
        // Row 1: the list's first row is its pull-to-refresh header, which shows only while pulled.
        assertEquals(0, stories.getChildAt(0).getHeight());
        // Adapter position 1 is the first story, just after the header.
        stories.performItemClick(stories.getAdapter().getView(1, null, stories), 1, 1);
        Activity page = AppRun.next();
        WebView view = page.findViewById(R.id.web_view_h5);
        ShadowWebView web = Shadows.shadowOf(view);
        // Waits until the loaded HTML holds the link text, so the regex below has something to
        // match.
        assertTrue(AppRun.until(() -> web.getLastLoadDataWithBaseURL() != null && web.getLastLoadDataWithBaseURL().data.contains(text)));
        // The text is placed in the pattern unescaped, so it must hold no regex metacharacters;
        // group 1 captures the quoted href, e.g. <a href="X">免费领取孕期礼包</a> yields X.
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">" + text + "</a>").matcher(web.getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());
        // Passing the href straight to the WebViewClient stands in for tapping the link; the
        // call's return value is ignored and the started screen is taken from AppRun.next.
        web.getWebViewClient().shouldOverrideUrlLoading(view, link.group(1));
        return AppRun.next();
    }

    private static String shown(Activity activity, int id) {
        // The view must be a TextView; any other type throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theGiftBoxIsAppliedForOnceWithCodeRegionDateAndPhoto() throws Exception {
        Activity box = educationLink(loggedIn(), "免费领取孕期礼包");
        assertTrue(box instanceof GiftActivity);
        // The box screen has finished loading once its bottom text asks for the B-scan or check-up
        // photo.
        assertTrue(AppRun.until(() -> shown(box, R.id.bot_ibox).contains("上传B超单或产检手册照片")));
        box.findViewById(R.id.ibox_long_ch).performClick();
        AppRun.settle(Duration.ofMillis(300));
        Activity form = AppRun.next();
        assertTrue(form instanceof GetIboxActivity);
        ((EditText) form.findViewById(R.id.et_user_real_name)).setText("王小雨");
        ((EditText) form.findViewById(R.id.et_user_gift_telnum)).setText("13900005555");
        // The code comes from AccountJobsTest.printedCode for this phone number, around a
        // send-code click that must raise 验证码发送成功.
        String code = AccountJobsTest.printedCode("13900005555", () -> {
            form.findViewById(R.id.et_user_get_smsnum).performClick();
            return AppRun.toast("验证码发送成功");
        });
        ((EditText) form.findViewById(R.id.get_sms_num)).setText(code);
        // The region pickers read the bundled territory database; OK takes the item shown.
        form.findViewById(R.id.et_province).performClick();
        form.findViewById(R.id.OK).performClick();
        form.findViewById(R.id.et_city).performClick();
        form.findViewById(R.id.OK).performClick();
        // The province and city are captured as picked, joined by one space, e.g. "A B"; the
        // address on the box screen must later read that plus " 文三路1号".
        String region = shown(form, R.id.et_province) + " " + shown(form, R.id.et_city);
        // A non-empty city shows the city picker had items once a province was chosen.
        assertFalse(shown(form, R.id.et_city).isEmpty());
        // The due date: the picker's wheels start near today; the year turns to 2027.
        form.findViewById(R.id.et_user_get_yuchanqi).performClick();
        ((WheelView) form.findViewById(R.id.type)).setCurrentItem(7);
        form.findViewById(R.id.OK).performClick();
        String due = shown(form, R.id.et_user_get_yuchanqi);
        // Any month and day digits are accepted; only the year must be 2027. On failure, the shown
        // date is the assertion message.
        assertTrue(due, due.matches("2027-\\d+-\\d+"));
        ((EditText) form.findViewById(R.id.et_user_real_address)).setText("文三路1号");

        form.findViewById(R.id.button_send).performClick();
        // Submitting with every field filled but no photo must be refused first.
        assertEquals("请先选择照片", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.submit_file_img).performClick();
        // Item 1 of the photo dialog must start a content-picking intent, which is checked next.
        Shadows.shadowOf((AlertDialog) AppRun.dialog()).clickOnItem(1);
        Intent pick = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 40 by 30 RGB image is encoded to PNG bytes in memory to serve as the picked photo.
        BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver returns these bytes when the form opens the photo's content URI.
        Shadows.shadowOf(form.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // Delivering RESULT_OK with the URI as data plays the part of the picker returning the
        // chosen image.
        Shadows.shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        form.findViewById(R.id.button_send).performClick();
        // The form finishing after the second submit marks the application as sent.
        assertTrue(AppRun.until(form::isFinishing));
        // The box screen shows the application and its status.
        assertTrue(AppRun.until(() -> shown(box, R.id.tv_shen).equals("审核中")));
        assertEquals("王小雨", shown(box, R.id.tv_name));
        assertEquals(due, shown(box, R.id.gt_user_yuchan));
        assertEquals(region + " 文三路1号", shown(box, R.id.tv_realAdd));
        // Asks the server for this user's application, using the session values stored by login,
        // and requires a non-empty picture URL, so the photo reached the server.
        assertFalse(AppRun.call("action", "iBoxGetDetailByUid", "userid", DataSave.getDataSave().Load_String("uid"),
                "sid", DataSave.getDataSave().Load_String("sid"), "code", DataSave.getDataSave().Load_String("code"),
                "btime", DataSave.getDataSave().Load_String("btime")).getJSONObject("info").getString("picurl").isEmpty());

        // One application per user: the form does not open again.
        Shadows.shadowOf(box).clearNextStartedActivities();
        box.findViewById(R.id.ibox_long_ch).performClick();
        assertTrue(AppRun.toast("您已申请过活动，无法再次申请"));
        // Started activities were cleared before the click, so a null peek means this click
        // started nothing.
        assertNull(Shadows.shadowOf(box).peekNextStartedActivity());
    }

    @Test
    public void anEventIsReadSignedUpForWithTheCodeAndListedInMyEvents() {
        MainActivity main = loggedIn();
        Activity event = educationLink(main, "报名孕妈课堂");
        // The 报名孕妈课堂 link must open the event screen, whose web page is then checked for its text.
        assertTrue(event instanceof ActivityViewInfo);
        ShadowWebView page = Shadows.shadowOf((WebView) event.findViewById(R.id.webview));
        assertTrue(AppRun.until(() -> page.getLastLoadDataWithBaseURL() != null
                && page.getLastLoadDataWithBaseURL().data.contains("产科护士现场讲解月子护理")));
        event.findViewById(R.id.common_activity_title_menu).performClick();
        // The title menu's done_spend4 entry favourites the event; the favourites screen is
        // checked for it at the end.
        event.findViewById(R.id.done_spend4).performClick();
        assertTrue(AppRun.toast("添加收藏成功"));
        event.findViewById(R.id.ActivityList).performClick();
        Activity reg = AppRun.next();
        assertTrue(reg instanceof ActivityViewInfoReg);
        assertTrue(AppRun.until(() -> shown(reg, R.id.activity_title).equals("孕妈课堂：科学坐月子")));
        // Tapping a field gives it focus; Robolectric's activity keeps its focus apart from the views.
        Shadows.shadowOf(reg).setCurrentFocus(reg.findViewById(R.id.phone));
        reg.findViewById(R.id.submitBtn).performClick();
        // Validation runs in order: an empty phone is reported before the missing name.
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) reg.findViewById(R.id.phone)).setText("13900006666");
        reg.findViewById(R.id.submitBtn).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) reg.findViewById(R.id.bbname)).setText("王小雨");
        reg.findViewById(R.id.expected).performClick();
        reg.findViewById(R.id.confirmBtn).performClick();
        // Confirming the date picker unchanged fills in the due date that loggedIn stored.
        assertEquals("2027-06-01", shown(reg, R.id.expected));
        reg.findViewById(R.id.ampmEdit).performClick();
        reg.findViewById(R.id.confirmBtn).performClick();

        // With every field set, the first submit sends the SMS code and reveals the code field;
        // the second submit, with the code, completes the sign-up.
        String code = AccountJobsTest.printedCode("13900006666", () -> {
            reg.findViewById(R.id.submitBtn).performClick();
            return AppRun.toast("验证码已发送到您的手机，请填写验证码完成报名！");
        });
        assertEquals(View.VISIBLE, reg.findViewById(R.id.code).getVisibility());
        ((EditText) reg.findViewById(R.id.code)).setText(code);
        reg.findViewById(R.id.submitBtn).performClick();
        // The registration screen finishing, with the success toast, marks the sign-up as done.
        assertTrue(AppRun.until(reg::isFinishing));
        assertEquals("手机认证和活动报名成功!", ShadowToast.getTextOfLatestToast());

        AppRun.userTab(main).findViewById(R.id.rl_active).performClick();
        Activity mine = AppRun.next();
        assertTrue(mine instanceof UserMyHD);
        ListView list = mine.findViewById(R.id.listview);
        // The list holds more than two entries and its entry at index 1 shows the event title.
        assertTrue(AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2
                && AppRun.text(list.getAdapter().getView(1, null, list)).contains("孕妈课堂：科学坐月子")));
        AppRun.userTab(main).findViewById(R.id.rl_product_manage).performClick();
        Activity favourites = AppRun.next();
        // The event favourited earlier must appear on the favourites screen.
        assertTrue(AppRun.until(() -> AppRun.screen(favourites).contains("孕妈课堂：科学坐月子")));
    }
}
