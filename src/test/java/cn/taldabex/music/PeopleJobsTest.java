/*
 * Robolectric tests for another user's page, the following and fans lists and the friends' feed,
 * reached from a logged-in 我的 tab. Row lookup, row taps, the logged-in tab and page text all come
 * from TopicJobsTest's helpers; person narrows a row search to the following or fans list by the
 * kind of view the row's button is. Follows are set up on the server with AppRun.follow, and
 * results are checked on screen and with direct server calls.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import cn.taldabex.music.ui.old.music.BBS.BBSWebInfoActivity;
import cn.taldabex.music.ui.old.music.BBS.BBSWebInfoHFActivity;
import cn.taldabex.music.ui.old.music.User.UserFocusAndFans;
import cn.taldabex.music.ui.old.music.User.UserOtherPersonInfo;

import static org.junit.Assert.*;

/** Jobs 45, 46 and 47: another user's page and following, following and fans, the friends' feed. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PeopleJobsTest {

    /** The 我的 tab's friends' feed, after a login. */
    private static Activity feed() {
        // The login is done by TopicJobsTest.loggedInTab, and the feed is the next activity after
        // the rl_dynamic click.
        View tab = TopicJobsTest.loggedInTab();
        tab.findViewById(R.id.rl_dynamic).performClick();
        return AppRun.next();
    }

    /**
     * The row for the person on the following page (its button writes a letter) or on the fans
     * page (its button follows back), or null.
     */
    private static View person(View screen, String name, boolean fan) {
        // instanceof binds tighter than ==, so a row matches when whether its button is a TextView
        // equals fan; rows without that button are left out, and the row view is read from element
        // 2 of the result.
        Object[] found = TopicJobsTest.find(screen, row -> row.findViewById(R.id.user_focus_post_innews) instanceof TextView == fan
                && row.findViewById(R.id.user_focus_post_innews) != null && TopicJobsTest.shows(row, name));
        return found == null ? null : (View) found[2];
    }

    @After
    public void settle() {
        AppRun.settle(Duration.ofSeconds(1));
    }

    @Test
    public void anotherUsersPageFromTheFeedListsHerTopicsAndFollowsHer() throws Exception {
        Activity feed = feed();
        // The feed rows come from the server, so the test waits for the one about following 暖暖的阳光
        // before tapping it.
        assertTrue(AppRun.until(() -> TopicJobsTest.row(feed.getWindow().getDecorView(), "关注了 暖暖的阳光") != null));
        TopicJobsTest.tapRow(feed, "关注了 暖暖的阳光");
        Activity other = AppRun.next();
        assertTrue(other instanceof UserOtherPersonInfo);
        TextView name = other.findViewById(R.id.userName);
        assertTrue(AppRun.until(() -> "暖暖的阳光".equals(name.getText().toString())));
        // The baby description shows the date exactly as 2027-07-11.
        assertEquals("2027-07-11", ((TextView) other.findViewById(R.id.babyDescription)).getText().toString());

        // Both the published-topics and the replied-topics screens must list the same seeded
        // topic.
        other.findViewById(R.id.userPulishTopic).performClick();
        Activity posts = AppRun.next();
        assertTrue(AppRun.until(() -> TopicJobsTest.row(posts.getWindow().getDecorView(), "36周了，待产包准备好了吗？") != null));
        other.findViewById(R.id.userReviewTopic).performClick();
        Activity replies = AppRun.next();
        assertTrue(AppRun.until(() -> TopicJobsTest.row(replies.getWindow().getDecorView(), "36周了，待产包准备好了吗？") != null));

        other.findViewById(R.id.addGuanzhu).performClick();
        assertTrue(AppRun.toast("关注成功！"));
        // The server's list of who follows user 3 must now include the logged-in 小雨妈妈.
        assertTrue(AppRun.call("action", "GetFollowToMeByUid", "userid", "3").toString().contains("小雨妈妈"));
    }

    @Test
    public void aNewFanIsFollowedBackAndThenShowsUnderFollowing() throws Exception {
        // 橙子妈妈 follows user 1 before the app starts, so she shows as a fan who is not yet followed
        // back.
        AppRun.follow("橙子妈妈", "1");
        View tab = TopicJobsTest.loggedInTab();
        tab.findViewById(R.id.rl_fancy).performClick();
        Activity people = AppRun.next();
        assertTrue(people instanceof UserFocusAndFans);
        View screen = people.getWindow().getDecorView();
        assertTrue(AppRun.until(() -> person(screen, "橙子妈妈", true) != null));
        // 糖豆麻麻 must be under following, and 橙子妈妈 only under fans.
        assertNotNull(person(screen, "糖豆麻麻", false));
        assertNull(person(screen, "橙子妈妈", false));
        TextView back = person(screen, "橙子妈妈", true).findViewById(R.id.user_focus_post_innews);
        assertEquals("加关注", back.getText().toString());
        back.performClick();
        assertTrue(AppRun.toast("关注成功"));

        // A new list screen is opened so that the following list is fetched again after the
        // follow-back.
        tab.findViewById(R.id.rl_fancy).performClick();
        View again = AppRun.next().getWindow().getDecorView();
        assertTrue(AppRun.until(() -> person(again, "橙子妈妈", false) != null));
        assertTrue(AppRun.text(person(again, "橙子妈妈", true)).contains("已关注"));
        // The server must show user 4 as followed by 小雨妈妈.
        assertTrue(AppRun.call("action", "GetFollowToMeByUid", "userid", "4").toString().contains("小雨妈妈"));
    }

    @Test
    public void theFeedShowsWhatAFollowedUserDidAndOpensHerTopicAndReply() {
        Activity feed = feed();
        View screen = feed.getWindow().getDecorView();
        String checks = "【经验】孕中期这些检查一定不要错过";
        // A feed row must show the user, the kind of action and the topic title together, so one
        // action is not taken for another.
        assertTrue(AppRun.until(() -> TopicJobsTest.row(screen, "糖豆麻麻", "在论坛上发表了新帖!", checks) != null));
        assertNotNull(TopicJobsTest.row(screen, "糖豆麻麻", "回复了论坛帖", "36周了，待产包准备好了吗？"));
        TopicJobsTest.tapRow(feed, "糖豆麻麻", "在论坛上发表了新帖!", checks);
        Activity topic = AppRun.next();
        assertTrue(topic instanceof BBSWebInfoActivity);
        // The topic screen's page text must include content from the posted topic, and the reply
        // screen's the reply's text.
        assertTrue(AppRun.until(() -> TopicJobsTest.page(topic).contains("产检时间表")));
        TopicJobsTest.tapRow(feed, "糖豆麻麻", "回复了论坛帖", "36周了，待产包准备好了吗？");
        Activity reply = AppRun.next();
        assertTrue(reply instanceof BBSWebInfoHFActivity);
        assertTrue(AppRun.until(() -> TopicJobsTest.page(reply).contains("别忘了吸管杯")));
    }
}
