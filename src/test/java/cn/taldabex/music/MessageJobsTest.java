/*
 * Robolectric tests that drive the 我的 tab of a second start, logged in as 小雨妈妈, into system
 * messages, private letters, favourites, the profile, the password and the baby's details. Each
 * test starts from loggedInTab or profile, clicks through screens taken one at a time with
 * AppRun.next, and checks what each screen shows against the test server, often by polling with
 * AppRun.until. pick and find turn the NumberPicker in a shown dialog, so that the profile and
 * baby-sex edits can be made. The @After hook gives each test one more second for late work before
 * the next test begins.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.More.SettingActivitySCJ;
import cn.taldabex.music.ui.old.music.User.UserChangeInfo;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;
import cn.taldabex.music.ui.old.music.User.UserMessageListsActivity;
import cn.taldabex.music.ui.old.music.User.UserMsgBoxPostActivity;
import cn.taldabex.music.ui.old.music.User.UserSystemMsgListActivity;
import cn.taldabex.music.ui.old.music.index.UserIndexFragment;

import static org.junit.Assert.*;

/** Jobs 49, 48, 61 and 55: system messages, private messages, favourites, my profile and password, from the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessageJobsTest {

    /** A second start, the 我的 tab, and a login as 小雨妈妈; returns the tab. */
    private static View loggedInTab() {
        // The login screen is taken with AppRun.next right after the click, so the click must come
        // first; the 300 ms settle lets the tab show the logged-in state before callers read it.
        View tab = AppRun.userTab(AppRun.secondStart());
        tab.findViewById(R.id.btn_login).performClick();
        AppRun.logIn(AppRun.next());
        AppRun.settle(Duration.ofMillis(300));
        return tab;
    }

    /** The profile screen, from the logged-in 我的 tab's row. */
    private static Activity profile() {
        // rl_person is clicked on a fresh logged-in tab, so each call to profile goes through a
        // new start and a new login.
        loggedInTab().findViewById(R.id.rl_person).performClick();
        return AppRun.next();
    }

    /**
     * Runs after every test so that work still queued from the last clicks is run before the next
     * test starts.
     */
    @After
    public void settle() {
        AppRun.settle(Duration.ofSeconds(1));
    }

    @Test
    public void aNewFollowerIsAnUnreadSystemMessageThatCanBeReadAndCleared() throws Exception {
        // The follower is added on the server before the app starts, so the first count the tab
        // fetches already includes it.
        AppRun.follow("糖豆麻麻", "1");
        View tab = loggedInTab();
        TextView badge = tab.findViewById(R.id.rl_sysmsg_new);
        // The badge is filled in from a server reply, so the test polls until it shows and then
        // checks that its text parses as a positive count.
        assertTrue(AppRun.until(() -> badge.getVisibility() == View.VISIBLE));
        assertTrue(Integer.parseInt(badge.getText().toString()) > 0);
        tab.findViewById(R.id.rl_sysmsg).performClick();
        Activity list = AppRun.next();
        assertTrue(list instanceof UserSystemMsgListActivity);
        assertTrue(AppRun.until(() -> AppRun.screen(list).contains("糖豆麻麻")));
        // The same set_msg_read button opens a dialog of choices; here 设置已读 marks all messages as
        // read, and later 清空列表 empties the list.
        list.findViewById(R.id.set_msg_read).performClick();
        assertTrue(AppRun.dialogClick("设置已读"));
        assertTrue(AppRun.toast("已全部标为已读"));
        // Pulling the 我的 tab down asks for the counts again (it waits 5 s between pulls).
        UserIndexFragment user = (UserIndexFragment) ((MainActivity) tab.getContext()).getSupportFragmentManager().findFragmentByTag("f3");
        // onRefresh is called on every poll because a pull within 5 s of the last one is ignored,
        // so only a later call fetches the counts and can hide the badge.
        assertTrue(AppRun.until(() -> {
            user.onRefresh();
            return badge.getVisibility() == View.GONE;
        }));
        list.findViewById(R.id.set_msg_read).performClick();
        assertTrue(AppRun.dialogClick("清空列表"));
        // After the list is cleared, the empty-content image is the only sign the screen gives
        // that no rows remain.
        assertTrue(AppRun.until(() -> list.findViewById(R.id.iv_empty_content).getVisibility() == View.VISIBLE));
        // A new instance of the list screen is started so that the server, not the old screen's
        // rows, decides what shows after clearing.
        Activity again = AppRun.start(new Intent(list, UserSystemMsgListActivity.class));
        AppRun.settle(Duration.ofMillis(500));
        assertFalse(AppRun.screen(again).contains("糖豆麻麻"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_empty_content).getVisibility());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsClearedAndTheLoginScreenOpens() {
        View tab = loggedInTab();
        UserIndexFragment user = (UserIndexFragment) ((MainActivity) tab.getContext()).getSupportFragmentManager().findFragmentByTag("f3");
        // Overwrites the saved code with a value the test server does not know, so the next count
        // request that onRefresh makes is answered as an unknown session.
        DataSave.getDataSave().Save_String("expired", "code");
        // Polling ends once the app has cleared the saved uid; the code key must also end up
        // empty, and the login screen must be the next activity started.
        assertTrue(AppRun.until(() -> {
            user.onRefresh();
            return DataSave.getDataSave().Load_String("uid").isEmpty();
        }));
        assertEquals("", DataSave.getDataSave().Load_String("code"));
        assertTrue(AppRun.next() instanceof UserLoginActivity);
    }

    @Test
    public void aLetterToAnotherUserShowsInTheOutbox() {
        View tab = loggedInTab();
        // Started with the extras the other user's page (UserOtherPersonInfo) gives it.
        Intent write = new Intent(tab.getContext(), UserMsgBoxPostActivity.class)
                .putExtra("acepter", "糖豆麻麻").putExtra("acepterid", "2");
        // The activity is started directly with the recipient's name and id as extras, instead of
        // being reached through the other user's page.
        Activity post = AppRun.start(write);
        ((EditText) post.findViewById(R.id.editText_title)).setText("周末聚会");
        ((EditText) post.findViewById(R.id.editText_info)).setText("周六上午公园见");
        post.findViewById(R.id.imageButton_send).performClick();
        // The loading layout is hidden once the send request has finished, so the outbox is opened
        // only after the letter has reached the server.
        assertTrue(AppRun.until(() -> post.findViewById(R.id.loading_layout).getVisibility() == View.GONE));
        tab.findViewById(R.id.rl_msg).performClick();
        Activity box = AppRun.next();
        assertTrue(box instanceof UserMessageListsActivity);
        // The outbox must show both the letter's text and the recipient's name, 糖豆麻麻.
        assertTrue(AppRun.until(() -> AppRun.screen(box).contains("周六上午公园见")));
        assertTrue(AppRun.screen(box).contains("糖豆麻麻"));
    }

    @Test
    public void aFavouriteShowsAndCanBeDeleted() throws Exception {
        View tab = loggedInTab();
        // The expected title is read from the first article in the server's seed file, so the
        // check holds only while that article is the one with aid 1 that the call below
        // favourites.
        JSONObject article = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs", "server", "seed.json")), StandardCharsets.UTF_8)).getJSONArray("articles").getJSONObject(0);
        String title = article.getString("title");
        // The favourite is set straight on the server for user 1, not through the app's own
        // screens.
        AppRun.call("action", "SetFavoriteBy", "userid", "1", "from", "A", "aid", "1");
        tab.findViewById(R.id.rl_product_manage).performClick();
        Activity favs = AppRun.next();
        assertTrue(favs instanceof SettingActivitySCJ);
        assertTrue(AppRun.until(() -> AppRun.screen(favs).contains(title)));
        favs.findViewById(R.id.topic_del).performClick();
        assertTrue(AppRun.dialogClick("确定"));
        // After the delete is confirmed, the test polls until the title is no longer on the
        // screen.
        assertTrue(AppRun.until(() -> !AppRun.screen(favs).contains(title)));
    }

    @Test
    public void aChangedProfileIsSavedAndShownWhenEditedAgain() {
        // The province and sex fields show the seeded profile before anything changes; the due
        // date is kept so it can be compared after saving.
        Activity edit = profile();
        edit.findViewById(R.id.useredit_fuser_bt).performClick();
        Activity info = AppRun.next();
        assertTrue(info instanceof UserChangeInfo);
        assertEquals("北京市", ((TextView) info.findViewById(R.id.edit_province)).getText().toString());
        String due = ((TextView) info.findViewById(R.id.edit_birthday)).getText().toString();
        TextView sex = info.findViewById(R.id.edit_sex);
        // The seeded mother is a woman.
        assertEquals("女", sex.getText().toString().trim());
        String after = "男";
        sex.performClick();
        // Index 0 on the sex wheel is 男, as the next assertion checks.
        pick(0);
        assertEquals(after, sex.getText().toString().trim());
        info.findViewById(R.id.submit_start).performClick();
        // Submitting finishes the screen only after the save, so isFinishing is polled; the extra
        // 500 ms lets the profile screen settle before the editor is opened again.
        assertTrue(AppRun.until(info::isFinishing));
        AppRun.settle(Duration.ofMillis(500));
        edit.findViewById(R.id.useredit_fuser_bt).performClick();
        Activity again = AppRun.next();
        // A newly opened editor must show the saved sex, which proves it was read back rather than
        // kept on the old screen.
        assertEquals(after, ((TextView) again.findViewById(R.id.edit_sex)).getText().toString().trim());
        // The due date, untouched, is saved as it was.
        assertEquals(due, ((TextView) again.findViewById(R.id.edit_birthday)).getText().toString());
    }

    @Test
    public void thePasswordChangesWithTheOldOne() {
        // The 500 ms settle lets the password screen finish its set-up before the test checks that
        // the old-password field is shown.
        profile().findViewById(R.id.useredit_password_bt).performClick();
        Activity change = AppRun.next();
        AppRun.settle(Duration.ofMillis(500));
        EditText old = change.findViewById(R.id.edit_password);
        assertTrue(old.isShown());
        // The same password again, which the other tests log in with.
        old.setText("123456");
        ((EditText) change.findViewById(R.id.edit_newpassword)).setText("123456");
        ((EditText) change.findViewById(R.id.edit_repassword)).setText("123456");
        change.findViewById(R.id.savesend).performClick();
        // Saving finishes the screen only when the change succeeds, so polling isFinishing is the
        // pass condition.
        assertTrue(AppRun.until(change::isFinishing));
    }

    @Test
    public void theBabysSexIsSavedAndShownWhenEditedAgain() {
        Activity edit = profile();
        edit.findViewById(R.id.useredit_bb_bt).performClick();
        Activity baby = AppRun.next();
        TextView sex = baby.findViewById(R.id.edit_sex);
        // The new value is the opposite of the one shown, so the test changes the field whichever
        // sex the seed or an earlier run left.
        String after = sex.getText().toString().trim().equals("女") ? "男" : "女";
        // The field opens its wheel when a tap gives it focus.
        sex.requestFocus();
        // Picks index 1 for 女 and 0 for 男, the same order pick(0) relies on in the profile test.
        pick(after.equals("女") ? 1 : 0);
        baby.findViewById(R.id.submit_start).performClick();
        // The screen finishes after the save; the settle then lets the profile screen take focus
        // before its button is clicked again.
        assertTrue(AppRun.until(baby::isFinishing));
        AppRun.settle(Duration.ofMillis(500));
        edit.findViewById(R.id.useredit_bb_bt).performClick();
        assertEquals(after, ((TextView) AppRun.next().findViewById(R.id.edit_sex)).getText().toString().trim());
    }

    /** Turns the shown wheel to the choice, as a swipe ends, and confirms it. */
    private static void pick(int to) {
        // The wheel is looked up in the window of the dialog that AppRun.dialog returns, taking
        // the first visible NumberPicker found there.
        NumberPicker wheel = find(AppRun.dialog().getWindow().getDecorView(), NumberPicker.class);
        int from = wheel.getValue();
        // NumberPicker.setValue does not tell the value-change listener, so the private
        // notifyChange is called by reflection with the old and new values, as the end of a swipe
        // would.
        wheel.setValue(to);
        ReflectionHelpers.callInstanceMethod(wheel, "notifyChange",
                ReflectionHelpers.ClassParameter.from(int.class, from), ReflectionHelpers.ClassParameter.from(int.class, to));
        // The dialog's 确定 button confirms the choice; the 200 ms settle lets the chosen text reach
        // the field.
        assertTrue(AppRun.dialogClick("确定"));
        AppRun.settle(Duration.ofMillis(200));
    }

    /**
     * Depth-first and in child order, returning the first view of the type whose own visibility is
     * VISIBLE; the parents' visibility is not checked, and the result is null when nothing
     * matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
