/*
 * Drives the first launch through the privacy agreement dialog on the logo screen, in Robolectric,
 * and checks both ways out of it: accepting stores 1 under the "agreement" key and moves on to the
 * intro animation, while declining twice finishes the logo screen and leaves that key at 0. Both
 * tests go through AppRun to launch the app, find the dialog shown and get the next started
 * screen.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import cn.taldabex.music.ui.LogoActivity;
import cn.taldabex.music.ui.guide.GuideAnimActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;

import static org.junit.Assert.*;

/** Job 1: the first start and its privacy agreement. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    @Test
    public void acceptingTheAgreementLeadsToTheIntro() {
        Activity logo = AppRun.launch();
        assertTrue(logo instanceof LogoActivity);
        Dialog agreement = AppRun.dialog();
        assertNotNull("the agreement shows on first start", agreement);
        assertTrue(AppRun.text(agreement.getWindow().getDecorView()).contains("隐私政策"));
        // The second link is the privacy policy's.
        TextView detail = agreement.findViewById(R.id.o_detail);
        ((Spanned) detail.getText()).getSpans(0, detail.length(), ClickableSpan.class)[1].onClick(detail);
        assertEquals("胎教盒子用户隐私政策", ((TextView) AppRun.next().findViewById(R.id.tv_info_top_title)).getText().toString());
        agreement.findViewById(R.id.o_yes).performClick();
        assertEquals(1, DataSave.getDataSave().Load_Int("agreement"));
        // The switch to the intro is checked only after 400 ms of run time have passed.
        AppRun.settle(Duration.ofMillis(400));
        assertTrue(logo.isFinishing());
        assertTrue(AppRun.next() instanceof GuideAnimActivity);
    }

    @Test
    public void decliningTwiceClosesTheApp() {
        Activity logo = AppRun.launch();
        // The first decline does not close the app; it brings a second dialog, and only the
        // decline on that one finishes the logo screen.
        AppRun.dialog().findViewById(R.id.o_no).performClick();
        Dialog second = AppRun.dialog();
        assertNotNull(second);
        second.findViewById(R.id.o_no).performClick();
        assertTrue(logo.isFinishing());
        assertEquals(0, DataSave.getDataSave().Load_Int("agreement"));
    }
}
