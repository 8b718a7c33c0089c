/*
 * Robolectric tests of four tools on the tools tab: fetal weight, blood type, boy or girl and
 * nutrients. Each tool is opened on an app whose due date is 100 days ahead. Small helpers fill a
 * tool's fields and tap its button. The test then reads either the latest toast or the result
 * view, waiting through AppRun.until wherever the result appears later. Validation messages are
 * read directly, right after the click, so they have to be shown synchronously.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import cn.taldabex.music.ui.old.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityBaby;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityTZ;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityXX;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityYingyang;

import static org.junit.Assert.*;

/** Jobs 30 to 33: fetal weight, blood type, boy or girl and nutrients, from the tools tab. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CalculatorJobsTest {

    @After
    public void settle() {
        AppRun.settle(Duration.ofSeconds(1));
    }

    /** The message of the toast shown last, once one shows that starts with the given text. */
    static String toast(String start) {
        // The prefix doubles as the failure message. String.valueOf keeps the poll from failing
        // while no toast exists yet. Once the wait passes, the full text is read again and
        // returned.
        assertTrue(start, AppRun.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start)));
        return ShadowToast.getTextOfLatestToast();
    }

    private static void measure(Activity tz, String bpd, String ac, String fl) {
        ((EditText) tz.findViewById(R.id.tool_tz_shuangding)).setText(bpd);
        ((EditText) tz.findViewById(R.id.tool_tz_fuwei)).setText(ac);
        ((EditText) tz.findViewById(R.id.tool_tz_guguchang)).setText(fl);
        // The reset clears the latest toast. Without it, the second measurement's wait for the
        // same prefix would pass at once on the first result, 5.25, before 3.72 is shown.
        ShadowToast.reset();
        tz.findViewById(R.id.aat_setdateduaning_comfirm).performClick();
    }

    @Test
    public void fetalWeightComesFromTheThreeMeasurements() {
        Activity tz = ToolJobsTest.open(ToolJobsTest.toolsTab(AppRun.secondStart(LocalDate.now().plusDays(100))), "胎儿体重计算器");
        assertTrue(tz instanceof ToolActivityTZ);
        // Hadlock's formula from BPD, AC and FL in cm, in jin.
        measure(tz, "9.2", "30", "7");
        assertEquals("您的宝宝体重为:\n\n5.25斤", toast("您的宝宝体重为"));
        measure(tz, "8", "28", "6");
        assertEquals("您的宝宝体重为:\n\n3.72斤", toast("您的宝宝体重为"));
        // Empty and zero inputs are checked without waiting, which works because the message
        // appears as part of the click itself.
        measure(tz, "", "28", "6");
        assertEquals("双顶径不能为空", ShadowToast.getTextOfLatestToast());
        measure(tz, "8", "0", "6");
        assertEquals("腹围不能为0", ShadowToast.getTextOfLatestToast());
    }

    /** Picks the blood type at the given place of the wheel for the parent's field. */
    private static void bloodType(Activity xx, int field, int place) {
        // Tapping the parent's field opens the picker. The wheel is set to the given index and
        // select_btn confirms it, so the chosen type is written back into that field.
        xx.findViewById(field).performClick();
        ((WheelView) xx.findViewById(R.id.select_yxx)).setCurrentItem(place);
        xx.findViewById(R.id.select_btn).performClick();
    }

    @Test
    public void bloodTypesOfTheChildFollowTheParents() {
        Activity xx = ToolJobsTest.open(ToolJobsTest.toolsTab(AppRun.secondStart(LocalDate.now().plusDays(100))), "宝宝血型测试");
        assertTrue(xx instanceof ToolActivityXX);
        xx.findViewById(R.id.xx_addButtom).performClick();
        // Tapping add before either parent's type is chosen yields the empty-type message and no
        // result.
        assertEquals("准妈妈血型不能为空", ShadowToast.getTextOfLatestToast());
        TextView shown = xx.findViewById(R.id.showXX);
        bloodType(xx, R.id.nidexuexing_text, 0);
        bloodType(xx, R.id.peiyouxuexing_text, 3);
        // Index 3 of the wheel reads O, as the partner's field shows once the picker closes.
        assertEquals("O型", ((TextView) xx.findViewById(R.id.peiyouxuexing_text)).getText().toString());
        xx.findViewById(R.id.xx_addButtom).performClick();
        assertTrue(AppRun.until(() -> shown.getText().toString().equals("孩子可能的血型：A、O\n孩子不可能的血型：B、AB")));
        bloodType(xx, R.id.nidexuexing_text, 2);
        bloodType(xx, R.id.peiyouxuexing_text, 1);
        xx.findViewById(R.id.xx_addButtom).performClick();
        assertTrue(AppRun.until(() -> shown.getText().toString().equals("孩子可能的血型：AB、A、B\n孩子不可能的血型：O")));
    }

    private static void chart(Activity baby, String age, String month) {
        ((EditText) baby.findViewById(R.id.ageEdit)).setText(age);
        ((EditText) baby.findViewById(R.id.monthEdit)).setText(month);
        baby.findViewById(R.id.js_button).performClick();
    }

    @Test
    public void boyOrGirlComesFromTheChartOrTheBloodValues() {
        ToolActivityBaby baby = (ToolActivityBaby) ToolJobsTest.open(ToolJobsTest.toolsTab(AppRun.secondStart(LocalDate.now().plusDays(100))), "生男生女");
        TextView answer = baby.findViewById(R.id.baby_tv);
        View overlay = baby.findViewById(R.id.baby_layout);
        // The chart: a row per lunar age, a boy or girl per lunar month of conception.
        chart(baby, "28", "1");
        // The overlay becoming visible marks a shown answer. The chart's result is read only after
        // that.
        assertTrue(AppRun.until(() -> overlay.getVisibility() == View.VISIBLE));
        assertEquals("您怀的可能是男宝宝", answer.getText().toString());
        // baby_btn is tapped after each answer, before the next chart is filled in.
        baby.findViewById(R.id.baby_btn).performClick();
        chart(baby, "28", "2");
        assertTrue(AppRun.until(() -> overlay.getVisibility() == View.VISIBLE));
        assertEquals("您怀的可能是女宝宝", answer.getText().toString());
        baby.findViewById(R.id.baby_btn).performClick();
        // An age of 50 is outside the accepted 18 to 45 range, and an empty age has its own
        // message. Both are checked right after the click.
        chart(baby, "50", "2");
        assertEquals("年龄请填写18-45之间的整数", ShadowToast.getTextOfLatestToast());
        chart(baby, "", "2");
        assertEquals("年龄不能为空", ShadowToast.getTextOfLatestToast());
        // The third page works out the answer from AFP and β-HCG.
        baby.findViewById(R.id.btn1ts).performClick();
        // The settle gives the third page time to come up before its fields are filled.
        AppRun.settle(Duration.ofMillis(200));
        ((EditText) baby.findViewById(R.id.tool_ts_afp)).setText("1.5");
        ((EditText) baby.findViewById(R.id.tool_ts_hcg)).setText("0.3");
        baby.findViewById(R.id.tool_ts_doit).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("您怀的可能是男宝宝", answer.getText().toString());
    }

    /** Taps the food with the given name in the page's list of foods. */
    private static void eat(View page, String food) {
        // Every cell is built fresh through the adapter with no recycled view, so foods that are
        // off screen are found too. The food is matched on trimmed text and clicked at its own
        // position with id 0.
        GridView foods = page.findViewById(R.id.fe_List);
        for (int i = 0; i < foods.getAdapter().getCount(); i++) {
            View cell = foods.getAdapter().getView(i, null, foods);
            if (AppRun.text(cell).trim().equals(food)) {
                foods.performItemClick(cell, i, 0);
                return;
            }
        }
        // A food that isn't listed fails the test instead of being skipped silently.
        throw new AssertionError(food + " not listed");
    }

    @Test
    public void nutrientIntakeAddsUpTheFoodsEaten() {
        ToolActivityYingyang yy = (ToolActivityYingyang) ToolJobsTest.open(ToolJobsTest.toolsTab(AppRun.secondStart(LocalDate.now().plusDays(100))), "营养计算器");
        // The first fragment is the calcium page. Its list gets an adapter only later, hence the
        // wait before eating.
        View calcium = yy.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(AppRun.until(() -> ((GridView) calcium.findViewById(R.id.fe_List)).getAdapter() != null));
        eat(calcium, "虾皮");
        eat(calcium, "牛奶");
        // Intake is the sum over the foods tapped, shown with two decimals. After a reset the same
        // view shows 0.0 instead.
        assertEquals("1095.00", ((TextView) calcium.findViewById(R.id.fe_srl)).getText().toString());
        yy.findViewById(R.id.btn_tie).performClick();
        // Tapping btn_tie brings in the second fragment. Its own list is awaited the same way
        // before foods are tapped.
        View iron = yy.getSupportFragmentManager().getFragments().get(1).getView();
        assertTrue(AppRun.until(() -> ((GridView) iron.findViewById(R.id.fe_List)).getAdapter() != null));
        eat(iron, "牛肉");
        eat(iron, "菠菜");
        assertEquals("6.20", ((TextView) iron.findViewById(R.id.fe_srl)).getText().toString());
        iron.findViewById(R.id.fe_chongzhi).performClick();
        assertEquals("0.0", ((TextView) iron.findViewById(R.id.fe_srl)).getText().toString());
    }
}
