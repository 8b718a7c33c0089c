/*
 * Robolectric tests of check-up reminders confirmed by a text-message code, of the reminder mode
 * kept in settings, and of a B-scan report item with a saved value. The reminder test tees
 * System.out into a buffer so that it can read the codes the replacement server prints. The tee is
 * always restored in a finally block. Login prompts are answered through AppRun.logIn, after which
 * the guarded tap is repeated. Lists and texts that fill in later are awaited with AppRun.until,
 * and a toast is read only after it appears.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.taldabex.music.ui.old.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.More.MoreAddYJ;
import cn.taldabex.music.ui.old.music.More.MoreYJTXActivity;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityBC;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityBCindex;
import cn.taldabex.music.ui.old.music.User.UserSetting;
import cn.taldabex.music.ui.old.music.User.UserSetting_tixing;

import static org.junit.Assert.*;

/** Jobs 23, 24 and 27: check-ups and their SMS reminders, the reminder mode, the B-scan report. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CheckupJobsTest {

    @After
    public void settle() {
        AppRun.settle(Duration.ofSeconds(1));
    }

    /** The code in the text message the replacement server sent to the phone last. */
    private static String smsCode(ByteArrayOutputStream inbox, String phone) {
        // Everything captured so far is scanned. The loop keeps the last match, so after a resend
        // the newest code for that phone wins, and the assert fails if none was sent.
        Matcher m = Pattern.compile("SMS " + phone + ": (\\d+)").matcher(inbox.toString(StandardCharsets.UTF_8));
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        assertNotNull("no SMS to " + phone, code);
        return code;
    }

    /** Taps the form's confirm button; every answer to it shows a message. */
    private static void submit(Activity add) {
        // Clearing the toast first makes the wait below pass only on a message answering this tap.
        ShadowToast.reset();
        add.findViewById(R.id.my_phone_yes).performClick();
        assertTrue(AppRun.until(() -> ShadowToast.getTextOfLatestToast() != null));
    }

    @Test
    public void checkupsAndSmsReminders() {
        // Week 25 of the pregnancy: the glucose test is the check-up due.
        MainActivity main = AppRun.secondStart();
        // The province, the city and a birthday 100 days ahead are saved before the reminder
        // screen opens.
        DataSave.getDataSave().Save_Int(4, "province");
        DataSave.getDataSave().Save_Int(46, "city");
        DataSave.getDataSave().Save_String(LocalDate.now().plusDays(100).toString(), "bithdayText");
        MoreYJTXActivity visits = (MoreYJTXActivity) ToolJobsTest.open(ToolJobsTest.toolsTab(main), "孕检提醒");
        ViewPager pages = visits.findViewById(R.id.vPager);
        // The pager is expected to settle on index 4, the page for the check-up due at this point
        // in the pregnancy.
        assertTrue(AppRun.until(() -> pages.getCurrentItem() == 4));
        // A page loads its check-up when it becomes visible, and again when it came back empty: a
        // person who finds it empty swipes away and back.
        BooleanSupplier shown = () -> AppRun.text(pages).contains("糖耐量检查") && AppRun.text(pages).contains("OGTT");
        // If the page stays empty, it is swiped to index 3 and back to 4, so it loads again as it
        // becomes visible.
        if (!AppRun.until(shown)) {
            pages.setCurrentItem(3);
            AppRun.settle(Duration.ofMillis(300));
            pages.setCurrentItem(4);
        }
        assertTrue(AppRun.until(shown));
        // Adding a reminder asks for a login first.
        visits.findViewById(R.id.addBtn).performClick();
        AppRun.logIn(AppRun.next());
        visits.findViewById(R.id.addBtn).performClick();
        MoreAddYJ add = (MoreAddYJ) AppRun.next();
        add.findViewById(R.id.yunjian_item_bottom).performClick();
        add.findViewById(R.id.my_Birth_text).performClick();
        // Confirming the pickers' defaults gives a date three months ahead at 06:00, as the assert
        // below checks.
        assertTrue(AppRun.dialogClick("确定"));
        AppRun.settle(Duration.ofMillis(100));
        add.findViewById(R.id.hour_bt).performClick();
        assertTrue(AppRun.dialogClick("确定"));
        AppRun.settle(Duration.ofMillis(100));
        String date = ((TextView) add.findViewById(R.id.my_Birth_text)).getText() + " "
                + ((TextView) add.findViewById(R.id.hour_bt)).getText();
        assertEquals(LocalDate.now().plusMonths(3) + " 06:00", date);
        submit(add);
        assertEquals("号码不能为空", ShadowToast.getTextOfLatestToast());

        String phone = "13900000023";
        // Each byte written to standard output goes both to the real stream and into the inbox.
        // The print stream flushes automatically, so the printed codes reach the inbox as they are
        // written.
        ByteArrayOutputStream inbox = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                inbox.write(b);
            }
        }, true));
        try {
            ((EditText) add.findViewById(R.id.my_phone_contact_txt)).setText(phone);
            submit(add);
            EditText code = add.findViewById(R.id.addlife_validation_txt);
            assertEquals(View.VISIBLE, code.getVisibility());
            // This picks a code sure to differ from the one sent: 111111 if 000000 was sent,
            // otherwise 000000.
            code.setText("000000".equals(smsCode(inbox, phone)) ? "111111" : "000000");
            submit(add);
            assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
            // Submitting again after the wrong code leaves the code field showing, and a fresh
            // code is then read before the last submit.
            submit(add);
            assertEquals(View.VISIBLE, code.getVisibility());
            code.setText(smsCode(inbox, phone));
            submit(add);
        } finally {
            // Standard output is restored even when an assert fails, so later tests don't write
            // into this buffer.
            System.setOut(out);
        }
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        ListView list = add.findViewById(R.id.list_yunjian);
        assertTrue(AppRun.until(() -> AppRun.text(list).contains("糖耐量检查（孕24-28周）")));
        assertTrue(AppRun.text(list).contains(date));

        // The entry is deleted through its item menu and a confirming dialog. The list then being
        // empty is reported by a toast.
        list.findViewById(R.id.yunjian_item_menu).performClick();
        list.findViewById(R.id.yunjian_item_menu_del).performClick();
        assertTrue(AppRun.dialogClick("删除"));
        assertTrue(AppRun.until(() -> "请点击下方添加孕检提醒".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void reminderModeIsKeptForTheNextVisit() {
        View tab = AppRun.userTab(AppRun.secondStart());
        tab.findViewById(R.id.rl_setting).performClick();
        UserSetting settings = (UserSetting) AppRun.next();
        settings.findViewById(R.id.set_tixing).performClick();
        // The intent the settings screen asked to start is run by hand through AppRun.start.
        Intent asked = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UserSetting_tixing mode = (UserSetting_tixing) AppRun.start(asked);
        mode.findViewById(R.id.Justone).performClick();
        // Back closes the mode screen. Its result code and intent are handed to the settings
        // screen by hand with receiveResult, which updates the text shown there.
        mode.onBackPressed();
        ShadowActivity closed = Shadows.shadowOf(mode);
        Shadows.shadowOf(settings).receiveResult(asked, closed.getResultCode(), closed.getResultIntent());
        assertEquals("提醒一次", ((TextView) settings.findViewById(R.id.tixing)).getText().toString());

        settings.findViewById(R.id.set_tixing).performClick();
        // Reopening the mode screen shows the once option's image built from signup_selected, so
        // the choice was kept.
        ImageView once = AppRun.next().findViewById(R.id.JustoneImg);
        assertEquals(R.drawable.signup_selected, Shadows.shadowOf(once.getDrawable()).getCreatedFromResId());
        // The settings screen is finished and opened again from the tab, and it still shows the
        // mode, so the choice outlives the screen.
        settings.finish();
        tab.findViewById(R.id.rl_setting).performClick();
        assertEquals("提醒一次", ((TextView) AppRun.next().findViewById(R.id.tixing)).getText().toString());
    }

    @Test
    public void ultrasoundReportShowsTheWeekAndKeepsAValue() {
        MainActivity main = AppRun.secondStart(LocalDate.now().plusDays(100));
        ToolActivityBC report = (ToolActivityBC) ToolJobsTest.open(ToolJobsTest.toolsTab(main), "B超单");
        ListView items = report.findViewById(R.id.listview);
        // The report's list is awaited until it holds four items.
        assertTrue(AppRun.until(() -> items.getAdapter() != null && items.getAdapter().getCount() == 4));
        assertEquals("第25周", ((TextView) report.findViewById(R.id.zhoushu)).getText().toString());
        assertTrue(AppRun.until(() -> AppRun.text(items).contains("双顶径")));
        // At week 25 the biparietal diameter is 2.3 × 25 + 3 = 60.5 mm, give or take a tenth.
        items.performItemClick(items.getChildAt(0), 0, 0);
        ToolActivityBCindex item = (ToolActivityBCindex) AppRun.next();
        assertTrue(AppRun.until(() -> "双顶径".equals(((TextView) item.findViewById(R.id.titleis)).getText().toString())));
        assertEquals(View.GONE, item.findViewById(R.id.bccheel2).getVisibility());
        // Saving asks for a login first.
        item.findViewById(R.id.bccheel).performClick();
        AppRun.logIn(AppRun.next());
        item.findViewById(R.id.bccheel).performClick();
        // The whole millimetres on offer run from the lower limit, 54.
        ((WheelView) item.findViewById(R.id.leftwheel)).setCurrentItem(6);
        ((WheelView) item.findViewById(R.id.rightwheel)).setCurrentItem(37);
        item.findViewById(R.id.ok_button).performClick();
        TextView value = item.findViewById(R.id.bccheel2);
        // The saved value shows both on the item screen and in the report's list entry.
        assertTrue(AppRun.until(() -> "60.37（正常）".equals(value.getText().toString())));
        assertTrue(AppRun.until(() -> AppRun.text(items).contains("(60.37mm 正常)")));

        // Closing the item and opening it again shows the value was kept.
        item.finish();
        items.performItemClick(items.getChildAt(0), 0, 0);
        TextView again = AppRun.next().findViewById(R.id.bccheel2);
        assertTrue(AppRun.until(() -> "60.37（正常）".equals(again.getText().toString())));
        // The picker opens on the value kept, which its wheels show as they turn to it.
        again.performClick();
        // Opening the picker again leaves the shown text at 60.37, since the wheels turn to the
        // kept value.
        assertEquals("60.37", again.getText().toString());
    }
}
