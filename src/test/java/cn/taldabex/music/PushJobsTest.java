/*
 * Drives the app under Robolectric through two jobs: a push registration and opened notices, sent
 * as broadcasts to the app's push receiver, and a logged-out fetal-movement count on the tools
 * screen. The push helper sends one intent, calls AppRun.settle briefly, then returns the next
 * activity intent the application was asked to start. That intent is null when the broadcast
 * started nothing. The opened helper wraps push for the notice-opened action. The offer helper
 * finds the newest showing login dialog, and after every test AppRun.settle runs for a second.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import cn.taldabex.music.ui.old.customview.TwoBtnTitleDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.music.BBS.BBSWebInfoActivity;
import cn.taldabex.music.ui.old.music.Knowledge.KnowledgeActivityInfo;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityTD;
import cn.taldabex.music.ui.old.music.User.UserSystemMsgListActivity;
import cn.taldabex.music.ui.old.music.index.ToolsIndexFragment;

import static org.junit.Assert.*;

/** Job 66, push notices, and job 28 logged out: the device's id keeps the fetal-movement records. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushJobsTest {

    @After
    public void settle() {
        AppRun.settle(Duration.ofSeconds(1));
    }

    /** The push service's broadcast to the receiver the manifest declares, as the host sends it. */
    private static Intent push(String action, String extra, String value) {
        // The action is the push library's intent prefix plus the given suffix; category and
        // package both name the app, and setting the package limits delivery to that package's
        // receivers.
        Intent intent = new Intent("cn.jpush.android.intent." + action).addCategory("cn.taldabex.music")
                .setPackage("cn.taldabex.music").putExtra(extra, value);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        AppRun.settle(Duration.ofMillis(200));
        // The registration call ignores this result, which may be null; the opened notices rely on
        // it being the screen the notice asked for.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent opened(String notice) {
        return push("NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", notice);
    }

    /** The login offer shown last. */
    private static Dialog offer() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog backwards so the latest offer is returned; instanceof skips
        // other dialog types and isShowing skips offers already dismissed.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof TwoBtnTitleDialog && shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        // Fails the test when no matching dialog is still showing.
        throw new AssertionError("no login offer");
    }

    @Test
    public void theRegistrationIsKeptAndAnOpenedNoticeOpensItsScreen() {
        AppRun.secondStart();
        // Registration starts no screen; the id it carries must end up stored under the userId
        // key.
        push("REGISTRATION", "cn.jpush.android.REGISTRATION_ID", "160a3797c8b2d1e5a41");
        assertEquals("160a3797c8b2d1e5a41", DataSave.getDataSave().Load_String("userId"));
        // A sys notice opens the system message list, a topic notice passes its tid as the aid
        // extra, and an article notice's id also becomes aid; the article intent is really started
        // so the built screen's own intent can be checked.
        assertEquals(UserSystemMsgListActivity.class.getName(), opened("{\"type\":\"sys\"}").getComponent().getClassName());
        Intent topic = opened("{\"type\":\"topic\",\"tid\":2}");
        assertEquals(BBSWebInfoActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("2", topic.getStringExtra("aid"));
        Activity article = AppRun.start(opened("{\"type\":\"article\",\"id\":1}"));
        assertTrue(article instanceof KnowledgeActivityInfo);
        assertEquals("1", article.getIntent().getStringExtra("aid"));
    }

    @Test
    public void loggedOutFetalMovementsAreSavedForThisDevice() {
        // The first start gave the agreement, which started the push service; it registered the device.
        MainActivity main = AppRun.secondStart();
        main.findViewById(R.id.iconTV_tools).performClick();
        AppRun.settle(Duration.ofMillis(300));
        // Opens the tool by its drawable id through the fragment's static menu handler rather than
        // by tapping a row.
        ToolsIndexFragment.MenuTouch(main, R.drawable.tool_i12_td);
        Activity td = AppRun.next();
        assertTrue(td instanceof ToolActivityTD);
        // The login offered, at the start and at the first tap, is declined.
        offer().findViewById(R.id.cancel).performClick();
        // The first countStart tap brings the login offer back; it is declined again, and only the
        // second tap starts counting.
        td.findViewById(R.id.countStart).performClick();
        offer().findViewById(R.id.cancel).performClick();
        td.findViewById(R.id.countStart).performClick();
        // One tap on the count area records a movement; stopTD then saves, and the records list
        // must fill with at least one row.
        td.findViewById(R.id.td_count_layout).performClick();
        td.findViewById(R.id.stopTD).performClick();
        assertTrue(AppRun.toast("保存成功"));
        ListView records = td.findViewById(R.id.top_list);
        assertTrue(AppRun.until(() -> records.getAdapter().getCount() > 0));
    }
}
