package cn.taldabex.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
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

import java.time.Duration;
import java.time.LocalDate;

import cn.taldabex.music.More.MoreOffActivity;
import cn.taldabex.music.More.MoreTXActivity;
import cn.taldabex.music.More.MoreToolActivity;
import cn.taldabex.music.More.SettingActivityOther;
import cn.taldabex.music.More.SettingActivityPhone;
import cn.taldabex.music.Tools.ToolActivityFMQ;
import cn.taldabex.music.Tools.ToolSetActivity;
import cn.taldabex.music.Tools.ToolWebActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.index.ToolsIndexFragment;
import cn.taldabex.music.ui.old.service.MusicService;
import cn.taldabex.music.ui.old.service.OffService;

import static cn.taldabex.music.UnreachedScreensTest.intent;
import static org.junit.Assert.*;

/**
 * Tool and settings screens that no screen of the program starts, started by their intents: the
 * delivery window, the sleep timer, the daily reminder, more tools with the web tools, the tool
 * settings, the care hotline and the explanation page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UnreachedToolsTest {

    @After
    public void settle() {
        AppRun.settle(Duration.ofSeconds(1));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Turns the wheel to the item, as a person scrolls it. */
    private static void turn(Activity screen, int wheel, int item) {
        ((WheelView) screen.findViewById(wheel)).setCurrentItem(item);
    }

    /** Lets the given seconds pass one by one, as the sleep timer counts them. */
    private static void seconds(int count) throws InterruptedException {
        for (int s = 0; s < count; s++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(5);
        }
    }

    private static void step() throws InterruptedException {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
    }

    @Test
    public void theDeliveryWindowComesFromTheLastPeriodAndCycleAndNeedsADate() {
        AppRun.secondStart();
        Activity fmq = AppRun.start(intent(ToolActivityFMQ.class));
        ((EditText) fmq.findViewById(R.id.period)).setText("28");
        fmq.findViewById(R.id.submit).performClick();
        assertTrue(AppRun.toast("请选择末次月经日期"));
        fmq.findViewById(R.id.tool_date).performClick();
        // The years run from 1980 to this year: the last is this year.
        int year = LocalDate.now().getYear();
        turn(fmq, R.id.year, year - 1980);
        turn(fmq, R.id.month, 2);
        turn(fmq, R.id.day, 4);
        fmq.findViewById(R.id.date_finish).performClick();
        assertEquals(year + "-3-5", text(fmq, R.id.tool_date));
        fmq.findViewById(R.id.submit).performClick();
        LocalDate due = LocalDate.of(year, 3, 5).plusDays(280);
        assertTrue(AppRun.until(() -> due.toString().equals(text(fmq, R.id.born))));
        assertEquals(due.plusDays(14).toString(), text(fmq, R.id.overtime));
        ((EditText) fmq.findViewById(R.id.period)).setText("35");
        fmq.findViewById(R.id.submit).performClick();
        assertTrue(AppRun.until(() -> due.plusDays(7).toString().equals(text(fmq, R.id.born))));
        assertEquals(due.plusDays(21).toString(), text(fmq, R.id.overtime));
    }

    @Test
    public void theSleepTimerStopsTheMusicThePlayerPlays() throws InterruptedException {
        AppRun.secondStart();
        MusicService player = AppRun.service(MusicService.class);
        AppRun.service(OffService.class);
        Activity timer = AppRun.start(intent(MoreOffActivity.class));
        timer.findViewById(R.id.timer_dur).performClick();
        turn(timer, R.id.wv_hour, 0);
        timer.findViewById(R.id.picker_ensure).performClick();
        assertEquals("10分钟", text(timer, R.id.timer_dur));
        timer.findViewById(R.id.checkbox).performClick();
        // Near the end of the ten minutes a track plays, handed to the player as the app's screens do.
        seconds(590);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.taldabex.music").putExtra("msg", "addAndPlayMusic")
                .putExtra("f_id", "6").putExtra("f_name", "山间小溪").putExtra("f_file", "").putExtra("isOnline", true));
        // The last seconds pass in small steps that the player keeps up with; the track, thirty
        // seconds long, is still playing when the time is up.
        int ms = 0;
        for (; ms < 10000 && !player.mPlayer.isPlaying(); ms += 10) {
            step();
        }
        assertTrue("the track plays before the time is up", ms < 10000 && OffService.mService.isStart);
        // In its last minute the timer still counts as running, so the player screen can stop it.
        assertEquals(1, OffService.mService.getTime());
        // When the time is up, and not before, the timer broadcasts PAUSE to the player.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        for (; ms < 12000 && Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(sent -> "PAUSE".equals(sent.getStringExtra("msg"))); ms += 10) {
            step();
        }
        assertTrue("paused after " + ms + " ms", ms >= 9000 && ms < 11500);
        assertEquals(0, OffService.mService.getTime());
        assertFalse(OffService.mService.isStart);
    }

    @Test
    public void theSleepTimerKeepsItsTimeWhenSwitchedOffAndOnOnALaterVisit() {
        AppRun.secondStart();
        AppRun.service(OffService.class);
        Activity timer = AppRun.start(intent(MoreOffActivity.class));
        timer.findViewById(R.id.timer_dur).performClick();
        timer.findViewById(R.id.picker_ensure).performClick();
        timer.findViewById(R.id.checkbox).performClick();
        Activity again = AppRun.start(intent(MoreOffActivity.class));
        again.findViewById(R.id.checkbox).performClick();
        again.findViewById(R.id.checkbox).performClick();
        assertTrue(OffService.mService.isStart);
        assertEquals(10, OffService.mService.getTime());
    }

    @Test
    public void theDailyReminderIsSavedOnTheServerAndShownAgain() {
        AppRun.secondStart();
        Activity tx = AppRun.start(intent(MoreTXActivity.class));
        AppRun.settle(Duration.ofMillis(300));
        tx.findViewById(R.id.moreItemValue0).performClick();
        turn(tx, R.id.wheel0, 1);
        turn(tx, R.id.wheel1, 2);
        tx.findViewById(R.id.okButton).performClick();
        tx.findViewById(R.id.moreItemValue1).performClick();
        turn(tx, R.id.wheel0, 2);
        tx.findViewById(R.id.okButton).performClick();
        assertEquals("9:30", text(tx, R.id.moreItemValue0));
        tx.findViewById(R.id.save_sys_rem).performClick();
        assertTrue(AppRun.until(tx::isFinishing));
        Activity again = AppRun.start(intent(MoreTXActivity.class));
        assertTrue(AppRun.until(() -> "9:30".equals(text(again, R.id.moreItemValue0))));
        assertEquals("周末", text(again, R.id.moreItemValue1));
        again.findViewById(R.id.moreItemValue1).performClick();
        again.findViewById(R.id.okButton).performClick();
        assertEquals("周末", text(again, R.id.moreItemValue1));
    }

    @Test
    public void moreToolsOpenTheWebToolsAndTheToolScreens() {
        AppRun.secondStart();
        Activity more = AppRun.start(intent(MoreToolActivity.class));
        ListView list = more.findViewById(R.id.tools_list);
        assertTrue(AppRun.until(() -> list.getCount() == 8));
        AppRun.clickRow(list, "锌摄入计算器");
        Activity web = AppRun.next();
        assertTrue(web instanceof ToolWebActivity);
        assertEquals("孕期锌摄入计算器", text(web, R.id.tvTitle));
        WebView page = web.findViewById(R.id.pregnantToolWebView);
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().endsWith("/tools/xin.htm"));
        AppRun.clickRow(list, "分娩期自测");
        assertTrue(AppRun.next() instanceof ToolActivityFMQ);
    }

    @Test
    public void aToolSwitchedOffStaysOffWhenTheSettingsOpenAgain() {
        MainActivity main = AppRun.secondStart();
        main.findViewById(R.id.iconTV_tools).performClick();
        assertTrue(AppRun.until(() -> ToolsIndexFragment.str != null));
        String first = ToolsIndexFragment.str[0];
        Activity set = AppRun.start(intent(ToolSetActivity.class));
        ListView list = set.findViewById(R.id.ToolSetList);
        CheckBox box = list.getChildAt(0).findViewById(R.id.checkBox1);
        assertTrue(box.isChecked());
        box.performClick();
        assertEquals(1, DataSave.getDataSave().Load_Int(first));
        Activity again = AppRun.start(intent(ToolSetActivity.class));
        ListView list2 = again.findViewById(R.id.ToolSetList);
        assertEquals(first, ((TextView) list2.getChildAt(0).findViewById(R.id.musicName)).getText().toString());
        assertFalse(((CheckBox) list2.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
    }

    @Test
    public void theHotlineAndTheExplanationPageShowWhatTheServerHoldsAndALinkCalls() {
        AppRun.secondStart();
        Activity phone = AppRun.start(intent(SettingActivityPhone.class));
        assertEquals("关怀电话", text(phone, R.id.setting_explain_head));
        String page = UnreachedScreensTest.webData(phone.findViewById(R.id.more_explain_webview));
        assertTrue(page.contains("400-000-0000") && page.contains("tel:4000000000"));

        Activity other = AppRun.start(intent(SettingActivityOther.class));
        assertEquals("孕期说明", text(other, R.id.template_title));
        WebView view = other.findViewById(R.id.more_explain_webview);
        assertEquals(AppRun.server() + "page/explain", Shadows.shadowOf(view).getLastLoadedUrl());
        // A tel: link tapped in the page goes to the dialer.
        assertTrue(Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:4000000000"));
        Intent call = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }
}
