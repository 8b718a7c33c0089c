/*
 * Checks the pregnancy tab, the tools tab and the due-date calculator of the main screen in
 * Robolectric, each test starting from AppRun.secondStart, mostly with a due date 100 days ahead.
 * toolsTab opens the tools tab and waits for its list to fill. open then scans that list for a
 * tool by its shown title, taps its picture and returns the screen that starts. The calculator
 * tests pick a last-period date in its dialog and compare the due date shown with one worked out
 * here. The @After step lets a second of run time pass before the next test.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import cn.taldabex.music.ui.index.PregnancyIndexFragment;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityYCQ;
import cn.taldabex.music.ui.old.music.index.ToolsIndexFragment;

import static org.junit.Assert.*;

/** Jobs 8, 25 and 26: the pregnancy tab by date, the tools hub, the due-date calculator. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ToolJobsTest {

    @After
    public void settle() {
        AppRun.settle(Duration.ofSeconds(1));
    }

    /** The tools tab, reached by its tab button, with its list from GetToolsFlash. */
    static ListView toolsTab(MainActivity main) {
        main.findViewById(R.id.iconTV_tools).performClick();
        View tab = main.getSupportFragmentManager().findFragmentByTag("f2").getView();
        ListView list = tab.findViewById(R.id.tools_listView);
        assertTrue(AppRun.until(() -> AppRun.text(list).contains("能不能吃")));
        return list;
    }

    /** Taps the tool whose title is shown, as a person taps its picture. */
    static Activity open(ListView list, String title) {
        // Each position is selected in turn so the list lays out the rows around it, and the 50 ms
        // settle lets that layout happen before the visible children are read.
        for (int pos = 0; pos < list.getCount(); pos++) {
            list.setSelection(pos);
            AppRun.settle(Duration.ofMillis(50));
            for (int i = 0; i < list.getChildCount(); i++) {
                Object tag = list.getChildAt(i).getTag();
                // Only rows tagged with a ToolsIndexFragment.ViewHolder are tool rows; any other
                // row, such as the banner, is skipped.
                if (tag instanceof ToolsIndexFragment.ViewHolder) {
                    ToolsIndexFragment.ViewHolder row = (ToolsIndexFragment.ViewHolder) tag;
                    TextView[] titles = {row.title1, row.title2, row.title3};
                    View[] images = {row.img1, row.img2, row.img3};
                    // A row holds up to three tools, and isShown skips slots hidden in a row that
                    // is not full, so a stale title in a hidden slot cannot match.
                    for (int k = 0; k < 3; k++) {
                        if (titles[k].isShown() && titles[k].getText().toString().equals(title)) {
                            images[k].performClick();
                            return AppRun.next();
                        }
                    }
                }
            }
        }
        // Reached only when no shown slot at any position carries the title.
        throw new AssertionError(title + " not listed");
    }

    @Test
    public void pregnancyTabShowsTheDayForTheStoredDueDate() {
        // A due date 100 days off is 280 − 100 = 180 days into the pregnancy, which is 25 weeks
        // (175 days) and 5 days, the label awaited below.
        MainActivity main = AppRun.secondStart(LocalDate.now().plusDays(100));
        // The tab has no button: a swipe brings it, as setCurrentItem does.
        main.vPager_tab.setCurrentItem(1, false);
        PregnancyIndexFragment tab = (PregnancyIndexFragment) main.getSupportFragmentManager().findFragmentByTag("f1");
        assertTrue(AppRun.until(() -> "孕25周5天".equals(tab.binding.tViewTime.getText().toString())));
        assertTrue(AppRun.rows(tab.binding.rlList).contains("宝宝开始有听觉"));
        // The right arrow moves the tab one day on, to 181 days or 25 weeks 6 days; since the day
        // shown is no longer today, the back-to-today link becomes visible.
        tab.binding.btnRight.performClick();
        assertTrue(AppRun.until(() -> "孕25周6天".equals(tab.binding.tViewTime.getText().toString())));
        assertEquals(View.VISIBLE, tab.binding.tViewBackToday.getVisibility());
    }

    @Test
    public void toolsTabListsTheToolsAndOpensOne() {
        ListView list = toolsTab(AppRun.secondStart(LocalDate.now().plusDays(100)));
        String shown = AppRun.text(list);
        // The list's whole text is the failure message, so a failed check shows what was listed.
        assertTrue(shown, shown.contains("能不能吃") && shown.contains("孕检提醒"));
        assertTrue(open(list, "预产期计算") instanceof ToolActivityYCQ);
    }

    @Test
    public void theFirstBannerOpensTheToolItNames() {
        ListView list = toolsTab(AppRun.secondStart(LocalDate.now().plusDays(100)));
        list.setSelection(0);
        ViewPager banner = list.findViewById(R.id.index_viewpager);
        assertTrue(AppRun.until(() -> banner.getAdapter() != null && banner.isShown()));
        // The seed's two banners: an even page shows the first, 预产期计算器.
        banner.setCurrentItem(banner.getCurrentItem() / 2 * 2, false);
        for (int i = 0; i < banner.getChildCount(); i++) {
            // Of the pages the pager has laid out, the one whose left edge equals the scroll
            // offset is the one in view, and only its image is tapped.
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                banner.getChildAt(i).findViewById(R.id.adv_image).performClick();
            }
        }
        assertTrue(AppRun.next() instanceof ToolActivityYCQ);
    }

    @Test
    public void dueDateComesFromTheLastPeriodAndCycle() {
        Activity ycq = open(toolsTab(AppRun.secondStart(LocalDate.now().plusDays(100))), "预产期计算");
        ycq.findViewById(R.id.peiyouxuexing_text).performClick();
        ((AlertDialog) AppRun.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(Duration.ofMillis(100));
        LocalDate last = LocalDate.parse(((TextView) ycq.findViewById(R.id.peiyouxuexing_text)).getText());
        // ycq_3zhou selects the three-week cycle before the calculation is asked for.
        ycq.findViewById(R.id.ycq_3zhou).performClick();
        ycq.findViewById(R.id.xx_addButtom).performClick();
        TextView due = ycq.findViewById(R.id.fmq_showYcq);
        // A cycle of three weeks is a week shorter than the usual 28 days: 273 days on.
        assertTrue(AppRun.until(() -> last.plusDays(273).toString().equals(due.getText().toString())));
        assertEquals(View.VISIBLE, ycq.findViewById(R.id.ycq_result).getVisibility());
        // Weeks left are whole weeks by integer division of days: 200 days left gives 200 / 7 =
        // 28, so the label must read 28周.
        long weeksLeft = ChronoUnit.DAYS.between(LocalDate.now(), last.plusDays(273)) / 7;
        assertEquals(weeksLeft + "周", ((TextView) ycq.findViewById(R.id.ycq_showZhouqi)).getText().toString());
    }

    @Test
    public void theDueDateWorkedOutFromTheTabsSetupFillsItsDueDate() {
        MainActivity main = AppRun.secondStart();
        main.vPager_tab.setCurrentItem(1, false);
        PregnancyIndexFragment tab = (PregnancyIndexFragment) main.getSupportFragmentManager().findFragmentByTag("f1");
        // With no due date given to secondStart, the tab shows its setup form, and the test waits
        // for that form before tapping the link for an unknown due date.
        assertTrue(AppRun.until(() -> tab.binding.cityLayout.isShown()));
        tab.binding.unknowYuchanqi.performClick();
        // The tab asks for the calculator with startActivityForResult, and the shadow records that
        // request so the test can start the same intent and answer it later.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(main).getNextStartedActivityForResult();
        Activity ycq = AppRun.start(asked.intent);
        assertTrue(ycq instanceof ToolActivityYCQ);
        ycq.findViewById(R.id.peiyouxuexing_text).performClick();
        ((AlertDialog) AppRun.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(Duration.ofMillis(100));
        ycq.findViewById(R.id.xx_addButtom).performClick();
        TextView due = ycq.findViewById(R.id.fmq_showYcq);
        assertTrue(AppRun.until(() -> due.getText().length() > 0));
        ycq.findViewById(R.id.btn_back).performClick();
        ShadowActivity closed = Shadows.shadowOf(ycq);
        // Robolectric does not deliver the calculator's result by itself, so its result code and
        // data are handed to main with receiveResult; the tab's due-date field must then hold the
        // date the calculator showed.
        Shadows.shadowOf(main).receiveResult(asked.intent, closed.getResultCode(), closed.getResultIntent());
        assertEquals(due.getText().toString(), tab.binding.bbBithdy.getText().toString());
    }

    @Test
    public void noLastPeriodDateIsRefused() {
        Activity ycq = open(toolsTab(AppRun.secondStart(LocalDate.now().plusDays(100))), "预产期计算");
        // Asking for a result with no date picked only shows a toast and leaves the result panel
        // hidden.
        ycq.findViewById(R.id.xx_addButtom).performClick();
        assertEquals("末次月经时间不能为空", ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, ycq.findViewById(R.id.ycq_result).getVisibility());
    }
}
