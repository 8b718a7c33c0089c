/*
 * Walks the app's first run: the agreement, the three-page intro, the region and due-date screen
 * and the identity choice, checking what each step stores in DataSave. throughIntro is the shared
 * start of every test and returns the screen the intro leads to. pick turns a popup's left wheel
 * to a row and confirms, and region uses it for province and city before accepting the date
 * dialog. Each screen is taken from AppRun.next as the one before opens it, so the steps must run
 * in this order.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import cn.taldabex.music.ui.guide.GuideAnimActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.ui.old.music.ActCity.ActCityActivity;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.SexSelectAcitivity;

import static org.junit.Assert.*;

/** Jobs 4, 5 and 6: the first-run intro, region and due date, identity. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SetupTest {

    /** First start: accepts the agreement and goes through the intro page by page. */
    private static Activity throughIntro() {
        AppRun.launch();
        // o_yes accepts the agreement dialog that the first launch shows.
        AppRun.dialog().findViewById(R.id.o_yes).performClick();
        AppRun.settle(Duration.ofMillis(400));
        Activity intro = AppRun.next();
        assertTrue(intro instanceof GuideAnimActivity);
        ViewPager pager = intro.findViewById(R.id.vPager);
        // Each of the three pages has its own start button that only becomes visible once the
        // page's animation ends; after the last tap the intro must be finishing.
        for (int page = 0; page < 3; page++) {
            Button start = pager.getChildAt(page).findViewById(R.id.btn_start);
            assertTrue("page " + page + " shows its button after its animation",
                    AppRun.until(() -> start.getVisibility() == View.VISIBLE));
            start.performClick();
            AppRun.settle(Duration.ofMillis(100));
        }
        assertTrue(intro.isFinishing());
        return AppRun.next();
    }

    /** Opens a wheel by its field, turns it to the row and confirms. */
    private static void pick(Activity screen, int field, int row) {
        screen.findViewById(field).performClick();
        AppRun.settle(Duration.ofMillis(100));
        ((WheelView) screen.findViewById(R.id.wheel_left)).setCurrentItem(row);
        screen.findViewById(R.id.wheel_button_sure).performClick();
    }

    /** Region from territory.db and the due date the date picker offers. */
    private static String region(Activity screen) {
        // Province row 2 and city row 1 are what regionAndDueDateAreStoredAndLeadToIdentity
        // expects to find stored as ids 4 and 46 with their texts.
        pick(screen, R.id.reg_location_province, 2);
        pick(screen, R.id.reg_location_city, 1);
        screen.findViewById(R.id.bb_bithdy).performClick();
        ((AlertDialog) AppRun.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(Duration.ofMillis(100));
        // The expected due date is taken as today plus three months in yyyy-MM-dd; Calendar.add
        // clamps the day when the target month is shorter.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.MONTH, 3);
        return new SimpleDateFormat("yyyy-MM-dd").format(due.getTime());
    }

    @Test
    public void goingThroughTheIntroLeadsToRegionSetup() {
        assertTrue(throughIntro() instanceof ActCityActivity);
    }

    @Test
    public void regionAndDueDateAreStoredAndLeadToIdentity() {
        Activity screen = throughIntro();
        String due = region(screen);
        screen.findViewById(R.id.reg_button_next).performClick();
        DataSave saved = DataSave.getDataSave();
        assertEquals(4, saved.Load_Int("province"));
        assertEquals("河北省", saved.Load_String("provinceText"));
        assertEquals(46, saved.Load_Int("city"));
        assertEquals("唐山市", saved.Load_String("cityText"));
        assertEquals(due, saved.Load_String("bithdayText"));
        assertTrue(screen.isFinishing());
        assertTrue(AppRun.next() instanceof SexSelectAcitivity);
    }

    @Test
    public void anEmptyDueDateIsRefused() {
        Activity screen = throughIntro();
        pick(screen, R.id.reg_location_province, 2);
        pick(screen, R.id.reg_location_city, 1);
        // Next without a due date must show a toast, keep the screen open and store nothing, so
        // the unset province reads back as 0.
        screen.findViewById(R.id.reg_button_next).performClick();
        assertEquals("请选择预产期", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(0, DataSave.getDataSave().Load_Int("province"));
    }

    @Test
    public void choosingIdentityLeadsToTheMainScreen() {
        Activity screen = throughIntro();
        region(screen);
        screen.findViewById(R.id.reg_button_next).performClick();
        Activity identity = AppRun.next();
        identity.findViewById(R.id.sex_select_women).performClick();
        identity.findViewById(R.id.sex_buttom_next).performClick();
        // Choosing women stores sex as the string 2 and guide as the int 2, and the identity
        // screen then hands over to MainActivity.
        assertEquals("2", DataSave.getDataSave().Load_String("sex"));
        assertEquals(2, DataSave.getDataSave().Load_Int("guide"));
        assertTrue(identity.isFinishing());
        Activity main = AppRun.next();
        assertTrue(main instanceof MainActivity);
        assertFalse(main.isFinishing());
    }
}
