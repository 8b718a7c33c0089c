package cn.taldabex.music;

import android.app.Activity;
import android.app.Dialog;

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
        agreement.findViewById(R.id.o_yes).performClick();
        assertEquals(1, DataSave.getDataSave().Load_Int("agreement"));
        AppRun.settle(Duration.ofMillis(400));
        assertTrue(logo.isFinishing());
        assertTrue(AppRun.next() instanceof GuideAnimActivity);
    }

    @Test
    public void decliningTwiceClosesTheApp() {
        Activity logo = AppRun.launch();
        AppRun.dialog().findViewById(R.id.o_no).performClick();
        Dialog second = AppRun.dialog();
        assertNotNull(second);
        second.findViewById(R.id.o_no).performClick();
        assertTrue(logo.isFinishing());
        assertEquals(0, DataSave.getDataSave().Load_Int("agreement"));
    }
}
