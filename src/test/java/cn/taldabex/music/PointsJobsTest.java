/*
 * Robolectric tests for the points pages reached from the 我的 tab: the total, the history, a daily
 * check-in, and exchanging points for a gift. loggedIn signs in a named test account; index finds
 * a list row by its text, openGift goes from the gift list through the detail screen to the
 * exchange form, and tab switches the exchange screen's tabs. Expected totals are derived from the
 * count shown before each action, and server state is checked with AppRun.call.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.taldabex.music.ui.old.music.User.UserIntegral;
import cn.taldabex.music.ui.old.music.User.UserIntegralBuy;
import cn.taldabex.music.ui.old.music.User.UserIntegralBuyGiftActivity;
import cn.taldabex.music.ui.old.music.User.UserIntegralExDetailActivity;
import cn.taldabex.music.ui.old.music.User.UserIntegralGiftDetailActivity;
import cn.taldabex.music.ui.old.music.User.UserSignInActivity;

import static org.junit.Assert.*;

/** Jobs 59 and 60: my points and their history, exchanging points for a gift. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PointsJobsTest {

    @After
    public void settle() {
        AppRun.settle(Duration.ofSeconds(1));
    }

    /** A second start, then the 我的 tab with the given test account logged in. */
    private static View loggedIn(String name) {
        // Logs in through the login screen's form and waits both for that screen to finish and for
        // the tab to show the account's nickname.
        View tab = AppRun.userTab(AppRun.secondStart());
        tab.findViewById(R.id.btn_login).performClick();
        Activity login = AppRun.next();
        AppRun.enter(login, name, "123456");
        assertTrue(AppRun.until(login::isFinishing));
        assertTrue(AppRun.until(() -> shown(tab, R.id.nick_name).equals(name)));
        return tab;
    }

    /**
     * Casts the view to TextView, so the id must belong to one; the Activity form searches the
     * window's decor view.
     */
    private static String shown(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    /** The position of the row that shows the given text, as a person finds it in the list. */
    private static int index(ListView list, String text) {
        // A new view is made for each adapter position, so headers are counted in the positions;
        // an AssertionError listing all rows is thrown when no row has the text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppRun.text(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + AppRun.rows(list));
    }

    /** Taps the gift with the given name in the two-column gift list. */
    private static Activity openGift(ListView gifts, String name) {
        // Each row holds two gifts; tv_name is found first in the left cell, so when it matches
        // the name the left cell is clicked, and otherwise the right one.
        View row = gifts.getAdapter().getView(index(gifts, name), null, gifts);
        boolean left = ((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals(name);
        row.findViewById(left ? R.id.item_left : R.id.item_right).performClick();
        Activity detail = AppRun.next();
        assertTrue(detail instanceof UserIntegralGiftDetailActivity);
        // Both the detail and the exchange form fill in from the server, so each waits until it
        // shows the gift's name.
        assertTrue(AppRun.until(() -> shown(detail, R.id.f_name).equals(name)));
        detail.findViewById(R.id.btn_buy).performClick();
        Activity buy = AppRun.next();
        assertTrue(buy instanceof UserIntegralBuyGiftActivity);
        assertTrue(AppRun.until(() -> shown(buy, R.id.f_name).equals(name)));
        return buy;
    }

    /** Taps the tab of the exchange screen whose label is shown. */
    private static void tab(Activity buy, String label) {
        // Finds the first child of tab_container whose text contains the label, clicks it and
        // gives the new page 300 ms; an AssertionError is thrown if none matches.
        View tabs = buy.findViewById(R.id.tab_container);
        for (int i = 0; i < ((ViewGroup) tabs).getChildCount(); i++) {
            View tab = ((ViewGroup) tabs).getChildAt(i);
            if (AppRun.text(tab).contains(label)) {
                tab.performClick();
                AppRun.settle(Duration.ofMillis(300));
                return;
            }
        }
        throw new AssertionError("no tab " + label);
    }

    @Test
    public void myPointsShowTheTotalAndTheLedgerAndACheckInAddsToThem() {
        View tab = loggedIn("糖豆麻麻");
        // The text must say no check-in yet today before the current points are read; with a total
        // of 20, for example, 23 must show after the check-in.
        assertTrue(AppRun.until(() -> shown(tab, R.id.ll_qiandao_textdescrip).equals("今日还未签到")));
        int before = Integer.parseInt(shown(tab, R.id.ll_jifen_textdescrip));
        tab.findViewById(R.id.rl_qiandao).performClick();
        Activity sign = AppRun.next();
        assertTrue(sign instanceof UserSignInActivity);
        ((EditText) sign.findViewById(R.id.sign_edit)).setText("今天也来签到");
        sign.findViewById(R.id.right_btn).performClick();
        assertTrue(AppRun.until(sign::isFinishing));

        tab.findViewById(R.id.ll_jifen).performClick();
        Activity points = AppRun.next();
        assertTrue(points instanceof UserIntegral);
        // The check-in adds 3 points, so the total becomes before + 3.
        assertTrue(AppRun.until(() -> shown(points, R.id.integral_count).equals(String.valueOf(before + 3))));
        assertEquals("糖豆麻麻", shown(points, R.id.nick_name));
        points.findViewById(R.id.title_detail).performClick();
        AppRun.settle(Duration.ofMillis(300));
        ListView ledger = points.findViewById(R.id.xlistview);
        assertTrue(AppRun.until(() -> AppRun.rows(ledger).contains("每日签到")));
        String shown = AppRun.rows(ledger);
        // Newest first: today's check-in above the registration bonus.
        int signed = shown.indexOf("每日签到\n+3");
        // Both entries must be present, and the check-in must come before the registration bonus
        // in the joined row text.
        assertTrue(shown, signed >= 0 && signed < shown.indexOf("注册奖励\n+20"));
    }

    @Test
    public void aGiftIsExchangedForPointsAndItsReceiptConfirmed() throws Exception {
        View tab = loggedIn("暖暖的阳光");
        // The points text is empty until the server answers, so it is polled before it is parsed.
        assertTrue(AppRun.until(() -> !shown(tab, R.id.ll_jifen_textdescrip).isEmpty()));
        int before = Integer.parseInt(shown(tab, R.id.ll_jifen_textdescrip));
        tab.findViewById(R.id.rl_jifen).performClick();
        Activity exchange = AppRun.next();
        assertTrue(exchange instanceof UserIntegralBuy);
        ListView gifts = exchange.findViewById(R.id.xListView);
        assertTrue(AppRun.until(() -> AppRun.rows(gifts).contains("孕期营养手册")));

        // Too few points: the form stays hidden and says why.
        Activity dear = openGift(gifts, "孕妇护肤套装");
        assertEquals(View.GONE, dear.findViewById(R.id.canexchange).getVisibility());
        assertEquals("积分不足，需要500积分", shown(dear, R.id.cantexchange));
        dear.finish();

        Activity buy = openGift(gifts, "孕期营养手册");
        // The exchange form shows the account's current points.
        assertTrue(shown(buy, R.id.p_fortune).contains(String.valueOf(before)));
        ((EditText) buy.findViewById(R.id.edit_name)).setText("暖暖");
        ((EditText) buy.findViewById(R.id.edit_phone)).setText("13800000003");
        ((EditText) buy.findViewById(R.id.edit_address)).setText("杭州市西湖区文三路1号");
        buy.findViewById(R.id.post).performClick();
        assertTrue(AppRun.until(buy::isFinishing));
        assertEquals("兑换成功，请等待发货", ShadowToast.getTextOfLatestToast());
        // The handbook costs 10 points, so the server's f_fortune for user 3 must now be before −
        // 10.
        assertEquals(String.valueOf(before - 10), AppRun.call("action", "GetUserScoreLimit", "userid", "3")
                .getJSONObject("user").getString("f_fortune"));

        // The records: the new exchange is being applied for; the one shipped last week awaits receipt.
        tab(exchange, "兑换记录");
        ListView records = exchange.findViewById(R.id.xlistview);
        // The exchange just made shows as 申请中, and its detail must hide the receipt confirmation.
        assertTrue(AppRun.until(() -> AppRun.rows(records).contains("申请中")));
        // Receipt is confirmed only once the gift is shipped.
        int applied = index(records, "申请中");
        records.performItemClick(records.getAdapter().getView(applied, null, records), applied, applied);
        Activity pending = AppRun.next();
        assertTrue(AppRun.until(() -> AppRun.text(pending.getWindow().getDecorView()).contains("暖暖")));
        assertEquals(View.GONE, pending.findViewById(R.id.sure_toget).getVisibility());
        // The shipped record must show sure_get in its row, and its detail must show sure_toget.
        int shipped = index(records, "发货中");
        View row = records.getAdapter().getView(shipped, null, records);
        assertEquals(View.VISIBLE, row.findViewById(R.id.sure_get).getVisibility());
        records.performItemClick(row, shipped, shipped);
        Activity detail = AppRun.next();
        assertTrue(detail instanceof UserIntegralExDetailActivity);
        View confirm = detail.findViewById(R.id.sure_toget);
        assertTrue(AppRun.until(() -> confirm.getVisibility() == View.VISIBLE && AppRun.text(detail.getWindow().getDecorView()).contains("暖暖")));
        confirm.performClick();
        // Confirming in the dialog gives the toast and hides the confirmation button.
        assertTrue(AppRun.dialogClick("确认"));
        assertTrue(AppRun.toast("已确认收货"));
        assertEquals(View.GONE, confirm.getVisibility());
    }
}
