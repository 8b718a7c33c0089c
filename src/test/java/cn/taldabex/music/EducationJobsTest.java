/*
 * Drives the app under Robolectric through the prenatal education screens reached from the home
 * tab: the handmade list and an item's step pages, the parent-child list and its web page, and the
 * comment screen. The helpers chain together. open clicks a home entry and returns the screen that
 * AppRun.next yields. list scans that screen's fragments for the category page whose "type"
 * argument matches a tab title. tap clicks an item row and returns the next screen. socks and
 * touching build on them to reach the knitting item and the touching list, and each test starts
 * from AppRun.secondStart.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.prenataledu.HMPEStep;
import cn.taldabex.music.ui.old.music.prenataledu.HMPEducation;
import cn.taldabex.music.ui.old.music.prenataledu.PCHMCommentAcitivity;
import cn.taldabex.music.ui.old.music.prenataledu.PCPEducation;
import cn.taldabex.music.ui.old.music.prenataledu.PCPEducationWebViewAcitivity;

import static org.junit.Assert.*;

/** Jobs 17, 18 and 19: handmade and parent-child prenatal education, and comments on an item, from the home tab. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EducationJobsTest {

    @After
    public void settle() {
        AppRun.settle(Duration.ofSeconds(1));
    }

    /** The screen that the home tab's entry opens. */
    private static Activity open(MainActivity main, int entry) {
        View view = main.findViewById(entry);
        // The click happens only after AppRun.until reports the entry shown, so a missing or
        // hidden entry fails here rather than at a later, less clear step.
        assertTrue(AppRun.until(view::isShown));
        view.performClick();
        return AppRun.next();
    }

    /** The list of the category page whose tab shows the title, once it holds the text. */
    private static ListView list(Activity screen, String title, String text) {
        // A one-element array lets the lambda store the list it finds, since a lambda can only
        // capture effectively final locals.
        ListView[] found = new ListView[1];
        // The searched text doubles as the assertion message, naming what never appeared.
        assertTrue(text, AppRun.until(() -> {
            for (Fragment page : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                // Pages with no arguments or no view yet are skipped, so the condition stays false
                // until the matching page has been built.
                if (page.getArguments() != null && title.equals(page.getArguments().getString("type")) && page.getView() != null) {
                    found[0] = page.getView().findViewById(R.id.xlistview);
                    if (AppRun.rows(found[0]).contains(text)) return true;
                }
            }
            return false;
        }));
        // Reached only after the assertion passed, so found[0] is the list whose rows held the
        // text when the condition returned true.
        return found[0];
    }

    /** Taps the item row (the list's header counts as a row), and follows the screen it opens. */
    private static Activity tap(ListView list, int item) {
        // Header views come before the items in adapter positions, so with one header item 0 is
        // position 1; the same number is passed as position and as id.
        int position = item + list.getHeaderViewsCount();
        // The row view is built by the adapter rather than taken from the list's children, so the
        // row need not be laid out on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return AppRun.next();
    }

    /** The handmade item that the 编织 tab lists. */
    private static HMPEStep socks(MainActivity main) {
        Activity edu = open(main, R.id.MusicTaijiaoId);
        assertTrue(edu instanceof HMPEducation);
        View knitting = edu.findViewById(R.id.it_tiptwo);
        assertTrue(AppRun.until(() -> AppRun.text(knitting).contains("编织")));
        knitting.performClick();
        // The knitting tab is index 1 of the type pager; the assertion checks the click actually
        // moved the pager before its page's list is looked up.
        assertEquals(1, ((ViewPager) edu.findViewById(R.id.vp_hmpetype)).getCurrentItem());
        ListView list = list(edu, "编织", "给宝宝织一双小袜子");
        // Asserting that 折一只纸鹤 is absent checks that the rows are filtered, not only that the
        // wanted item is present.
        assertFalse(AppRun.rows(list).contains("折一只纸鹤"));
        Activity step = tap(list, 0);
        assertTrue(step instanceof HMPEStep);
        return (HMPEStep) step;
    }

    @Test
    public void aHandmadeItemShowsItsStepsAndIsLikedFavouritedAndShared() {
        MainActivity main = AppRun.secondStart();
        HMPEStep step = socks(main);
        TextView title = step.findViewById(R.id.tv_step_title);
        // The first step page must show its title before the pager is moved.
        assertTrue(AppRun.until(() -> "准备毛线".contentEquals(title.getText())));
        ViewPager pages = step.findViewById(R.id.vp_pchm_step);
        // Moving the pager to index 1 should retitle the screen to 起针; the 200 ms settle gives the
        // page change time to update the title.
        pages.setCurrentItem(1);
        AppRun.settle(Duration.ofMillis(200));
        assertEquals("起针", title.getText().toString());
        // The step counter is 1-based: pager index 1 reads as step 2 of 3.
        assertTrue(AppRun.text(pages).contains("第2步,共3步"));

        step.findViewById(R.id.llt_bottom_like).performClick();
        assertTrue(AppRun.toast("点赞成功"));
        // Logged out, the step screen favourites by the device (the code has no login gate here).
        step.findViewById(R.id.llt_bottom_favor).performClick();
        assertTrue(AppRun.toast("添加收藏成功"));

        step.findViewById(R.id.llt_bottom_share).performClick();
        // The share sheet is a fragment tagged "share", looked up by tag once it exists.
        assertTrue(AppRun.until(() -> step.getSupportFragmentManager().findFragmentByTag("share") != null));
        View wechat = step.getSupportFragmentManager().findFragmentByTag("share").requireView().findViewById(R.id.share_itv_id1);
        assertEquals("微信好友\n", AppRun.text(wechat));
        wechat.performClick();
        // Tapping the WeChat entry is expected to end in this failure toast naming WEIXIN as
        // unavailable.
        assertTrue(AppRun.toast("分享失败: WEIXIN 不可用"));
    }

    /** The parent-child items of the 抚摸胎教 tab. */
    private static ListView touching(MainActivity main) {
        Activity edu = open(main, R.id.ParentsTaijiaoId);
        assertTrue(edu instanceof PCPEducation);
        View touch = edu.findViewById(R.id.pecl_type_three);
        assertTrue(AppRun.until(() -> AppRun.text(touch).contains("抚摸胎教")));
        touch.performClick();
        return list(edu, "抚摸胎教", "抚摸胎教的方法");
    }

    /** The count that the list's first item row shows in the given view. */
    private static int count(ListView list, int view) {
        // The first item's row is built at the header offset, so the count is read from item 0,
        // not from the header.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // trim drops surrounding spaces; any non-numeric text makes parseInt throw
        // NumberFormatException and fails the test.
        return Integer.parseInt(((TextView) row.findViewById(view)).getText().toString().trim());
    }

    @Test
    public void aParentChildItemIsListedByCategoryAndRead() {
        ListView list = touching(AppRun.secondStart());
        // 孕妇散步注意事项 must be missing from the touching tab's rows.
        assertFalse(AppRun.rows(list).contains("孕妇散步注意事项"));
        Activity read = tap(list, 0);
        assertTrue(read instanceof PCPEducationWebViewAcitivity);
        WebView page = read.findViewById(R.id.web_view_h5);
        // The page counts as loaded once its HTML, passed through loadDataWithBaseURL, holds more
        // than one character.
        assertTrue(AppRun.until(() -> Shadows.shadowOf(page).getLastLoadDataWithBaseURL() != null
                && Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.length() > 1));
        // A phone number in the page goes to the dialer.
        assertTrue(Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:4000000000"));
        // The intent the client started must carry the tel: URI unchanged.
        assertEquals("tel:4000000000", Shadows.shadowOf(read).getNextStartedActivity().getDataString());
    }

    @Test
    public void aCommentIsPostedAfterTheLoginGateAndAnEmptyOneIsRefused() {
        MainActivity main = AppRun.secondStart();
        HMPEStep step = socks(main);
        step.findViewById(R.id.llt_bottom_comment).performClick();
        Activity comments = AppRun.next();
        assertTrue(comments instanceof PCHMCommentAcitivity);
        AppRun.settle(Duration.ofMillis(300));
        // The first send, made while logged out, opens the login screen, which AppRun.logIn
        // completes on the screen AppRun.next returns.
        comments.findViewById(R.id.btn_send).performClick();
        AppRun.logIn(AppRun.next());
        // Once logged in, sending with an empty field is refused with 请先输入内容~ and posts nothing.
        comments.findViewById(R.id.btn_send).performClick();
        assertEquals("请先输入内容~", ShadowToast.getTextOfLatestToast());
        ((EditText) comments.findViewById(R.id.editext)).setText("袜子织好了，很可爱");
        comments.findViewById(R.id.btn_send).performClick();
        assertTrue(AppRun.toast("评论成功"));
        ListView list = comments.findViewById(R.id.xlistview);
        // The posted text must show up in the comment list, along with the poster's name 小雨妈妈
        // checked below.
        assertTrue(AppRun.until(() -> list.getAdapter() != null && AppRun.rows(list).contains("袜子织好了，很可爱")));
        assertTrue(AppRun.rows(list).contains("小雨妈妈"));
    }

    @Test
    public void aParentChildItemsLikeAndCommentCountInItsRow() {
        MainActivity main = AppRun.secondStart();
        ListView list = touching(main);
        // Both counts are read before liking and commenting, so the later checks compare against
        // the numbers the row showed at first; for example 5 likes must become 6.
        int likes = count(list, R.id.tv_topic_f_likes_count);
        int comments = count(list, R.id.tv_topic_f_reviews_count);
        Activity read = tap(list, 0);
        read.findViewById(R.id.icontext_like).performClick();
        assertTrue(AppRun.toast("点赞成功"));
        read.findViewById(R.id.icontext_comment).performClick();
        Activity comment = AppRun.next();
        assertTrue(comment instanceof PCHMCommentAcitivity);
        AppRun.settle(Duration.ofMillis(300));
        // As in the comment test, the first send goes through the login gate before the text is
        // typed.
        comment.findViewById(R.id.btn_send).performClick();
        AppRun.logIn(AppRun.next());
        ((EditText) comment.findViewById(R.id.editext)).setText("每晚都摸摸宝宝");
        comment.findViewById(R.id.btn_send).performClick();
        assertTrue(AppRun.toast("评论成功"));

        // The entry is opened again from main, so the counts come from a newly opened screen's row
        // rather than the list read earlier.
        ListView again = touching(main);
        assertEquals(likes + 1, count(again, R.id.tv_topic_f_likes_count));
        assertEquals(comments + 1, count(again, R.id.tv_topic_f_reviews_count));
    }
}
