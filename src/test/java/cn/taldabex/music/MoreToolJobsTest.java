/*
 * Robolectric tests for four screens of the 工具 tab: the food check, dream reading, fetal-movement
 * counting and contraction timing. tool reuses ToolJobsTest's helpers to open each screen by its
 * title from a second start, and shown reads a TextView's text. The tests click through
 * categories, search results and rows, then wait on AppRun.until for the server's data or a toast.
 * The counting and timing screens need a login, which the tests complete through AppRun.logIn
 * before they record anything.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.taldabex.music.ui.old.customview.TwoBtnTitleDialog;
import cn.taldabex.music.ui.old.music.Tools.EatWhatActivity;
import cn.taldabex.music.ui.old.music.Tools.EatWhatIndexActivity;
import cn.taldabex.music.ui.old.music.Tools.EatWhatInfoActivity;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityDream;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityGS;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityTD;
import cn.taldabex.music.ui.old.music.Tools.ToolDreamIndex;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;

import static org.junit.Assert.*;

/**
 * Jobs 35, 34, 28 and 29: is a food safe, pregnancy dreams, fetal movements, contractions. Each
 * screen opens from a second start by a click on its entry in the 工具 tab.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MoreToolJobsTest {

    /** A second start (as MainScreenTest), then the tools tab's entry with the given title. */
    private static Activity tool(String title) {
        // Each call makes its own second start and opens the tools tab again, so the tests do not
        // share screens.
        return ToolJobsTest.open(ToolJobsTest.toolsTab(AppRun.secondStart()), title);
    }

    @After
    public void settle() {
        AppRun.settle(Duration.ofSeconds(1));
    }

    /**
     * Casts the view to TextView, so the id must belong to one.
     */
    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aFoodCategoryListsItsFoodsAndAFoodSaysWhetherItIsSafe() {
        Activity eat = tool("能不能吃");
        assertTrue(eat instanceof EatWhatActivity);
        GridView cats = eat.findViewById(R.id.gridview);
        // The category grid is filled from a server reply, so the test waits until the adapter
        // exists and holds exactly four categories.
        assertTrue(AppRun.until(() -> cats.getAdapter() != null && cats.getAdapter().getCount() == 4));
        // A fresh view from the adapter stands in for the tapped cell, with position 0 and id 0.
        cats.performItemClick(cats.getAdapter().getView(0, null, cats), 0, 0);
        Activity list = AppRun.next();
        assertTrue(list instanceof EatWhatInfoActivity);
        ListView foods = list.findViewById(R.id.xListView);
        assertTrue(AppRun.until(() -> AppRun.text(foods).contains("苹果")));
        // getHeaderViewsCount is the index of the first food row, because the list's header views
        // come before it.
        View row = foods.getAdapter().getView(foods.getHeaderViewsCount(), null, foods);
        row.findViewById(R.id.img_1).performClick();
        Activity food = AppRun.next();
        assertTrue(food instanceof EatWhatIndexActivity);
        assertTrue(AppRun.until(() -> shown(food, R.id.eat_name).contains("苹果")));
        assertTrue(AppRun.screen(food), AppRun.screen(food).contains("孕妇可以吃"));
    }

    @Test
    public void aDreamSearchOpensTheDreamsReading() {
        Activity dream = tool("胎梦解析");
        assertTrue(dream instanceof ToolActivityDream);
        ListView cats = dream.findViewById(R.id.tool_act_dream_list);
        // The adapter counts header and footer views as well, so the list has data only when its
        // count exceeds both together.
        assertTrue(AppRun.until(() -> cats.getAdapter() != null && cats.getAdapter().getCount() > cats.getHeaderViewsCount() + cats.getFooterViewsCount()));
        assertTrue(AppRun.until(() -> AppRun.text(cats).contains("人物类")));
        EditText edit = dream.findViewById(R.id.tool_dream_edit);
        // A tap gives the box focus; Robolectric's activity tracks focus only when told.
        Shadows.shadowOf(dream).setCurrentFocus(edit);
        edit.setText("蛇");
        dream.findViewById(R.id.tool_dream_search).performClick();
        ListView found = dream.findViewById(R.id.tool_act_dream_search);
        assertTrue(AppRun.until(() -> AppRun.text(found).contains("梦见蛇")));
        // Clicks the first result row, which comes right after the header views.
        found.getAdapter().getView(found.getHeaderViewsCount(), null, found).performClick();
        Activity reading = AppRun.next();
        assertTrue(reading instanceof ToolDreamIndex);
        assertTrue(AppRun.until(() -> AppRun.screen(reading).contains("民间说法是生男孩的征兆")));
    }

    @Test
    public void countingFetalMovementsSavesTheSession() {
        Activity td = tool("胎动计数器");
        assertTrue(td instanceof ToolActivityTD);
        // Not logged in, the screen offers a login so that the records are kept on the server.
        Dialog offer = ShadowDialog.getShownDialogs().stream().filter(TwoBtnTitleDialog.class::isInstance).findFirst().get();
        // Accepting the offer opens the login screen, which AppRun.logIn completes before counting
        // starts.
        offer.findViewById(R.id.sure).performClick();
        AppRun.logIn(AppRun.next());
        td.findViewById(R.id.countStart).performClick();
        assertEquals(View.VISIBLE, td.findViewById(R.id.td_count_layout).getVisibility());
        // countStart plus these two taps give 3次, so starting a session counts as the first
        // movement.
        td.findViewById(R.id.td_count_layout).performClick();
        td.findViewById(R.id.td_count_layout).performClick();
        assertEquals("3次", shown(td, R.id.tdcount));
        td.findViewById(R.id.stopTD).performClick();
        // Stopping saves the session, and the record list must then hold at least one row.
        assertTrue(AppRun.toast("保存成功"));
        ListView records = td.findViewById(R.id.top_list);
        assertTrue(AppRun.until(() -> records.getAdapter().getCount() > 0));
    }

    @Test
    public void timingContractionsNeedsALoginAndSavesTheRecord() {
        // Opening the contraction timer while logged out leads to the login screen, so tool
        // returns that screen here; the timer comes after logging in.
        AppRun.logIn(tool("宫缩计时器"));
        Activity gs = AppRun.next();
        assertTrue(gs instanceof ToolActivityGS);
        View start = gs.findViewById(R.id.startCount);
        start.performClick();
        // Two seconds pass between start and stop, so the saved contraction has a non-zero length.
        AppRun.settle(Duration.ofSeconds(2));
        start.performClick();
        assertTrue(AppRun.toast("记录保存成功"));
        ListView records = gs.findViewById(R.id.lv_gs);
        // A record counts only once the adapter holds more rows than its header and footer views.
        assertTrue(AppRun.until(() -> records.getAdapter().getCount() > records.getHeaderViewsCount() + records.getFooterViewsCount()));
    }
}
