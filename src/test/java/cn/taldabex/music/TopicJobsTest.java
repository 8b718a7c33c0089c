/*
 * Exercises forum topics reached from knowledge articles, replies with a photo, drafts and the
 * user's own topic list, in Robolectric. Helpers find screens and rows by their shown text.
 * linkedTopic walks from the main screen's "more" link through the first category and an article
 * to the topic that the article's page links to. page reads the HTML last loaded into a screen's
 * web view. find searches a view tree depth-first for the first list row that passes a test, and
 * row and tapRow build on it. Several tests first create data through AppRun.call with a session
 * from AppRun.session. They log in through the login screen whenever a tapped action opens it.
 */
package cn.taldabex.music;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity;
import cn.taldabex.music.ui.old.music.BBS.BBSWebInfoActivity;
import cn.taldabex.music.ui.old.music.MainActivity;

import static org.junit.Assert.*;

/** Jobs 42, 43 and 44: a topic and its replies, replying and drafts, my topics. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TopicJobsTest {

    /**
     * ASKED and CHECKS are titles that the last test expects in the logged-in user's topic list
     * without creating them; ASKED must also still be listed after that test's deletions.
     */
    static final String ASKED = "孕早期孕吐太严重了，大家都怎么缓解的？";
    static final String CHECKS = "【经验】孕中期这些检查一定不要错过";

    /** A second start, the 我的 tab, and a login as 小雨妈妈; returns the tab. */
    static View loggedInTab() {
        // After logging in, 300 ms of run time pass so the tab can update before it is returned.
        View tab = AppRun.userTab(AppRun.secondStart());
        tab.findViewById(R.id.btn_login).performClick();
        AppRun.logIn(AppRun.next());
        AppRun.settle(Duration.ofMillis(300));
        return tab;
    }

    /** Opens the topic that this article of the first knowledge category links to. */
    static Activity linkedTopic(MainActivity main, String article) {
        main.findViewById(R.id.more_today).performClick();
        Activity more = AppRun.next();
        ListView categories = more.findViewById(R.id.fl_listview);
        assertTrue(AppRun.until(() -> categories.getAdapter() != null));
        // performItemClick needs a row view, so the adapter builds one for position 0, the first
        // category, rather than relying on a row already laid out.
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, categories.getAdapter().getItemId(0));
        Activity list = AppRun.next();
        // row is given the whole window, so the article may sit in any shown list on the screen.
        assertTrue(AppRun.until(() -> row(list.getWindow().getDecorView(), article) != null));
        tapRow(list, article);
        Activity info = AppRun.next();
        assertTrue(AppRun.until(() -> page(info).contains("/activity/")));
        // The regex takes the first href on the page whose path ends in /activity/ and digits;
        // group 1 is that URL without its quotes.
        Matcher link = Pattern.compile("href=\"([^\"]*/activity/\\d+)\"").matcher(page(info));
        assertTrue(link.find());
        // A tap on the link.
        WebView web = info.findViewById(R.id.webview);
        // The URL is handed to the web view client's shouldOverrideUrlLoading, and the screen that
        // starts from it must be a BBSWebInfoActivity.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        Activity topic = AppRun.next();
        assertTrue(topic instanceof BBSWebInfoActivity);
        return topic;
    }

    /** The page the screen last gave its web view. */
    static String page(Activity screen) {
        WebView web = null;
        // Screens name their web view with one of three ids. The first id found wins, since later
        // lookups only assign while web is still null.
        for (int id : new int[] {R.id.webView, R.id.webview, R.id.webviewinfo}) {
            web = web == null ? screen.findViewById(id) : web;
        }
        // An empty string means nothing has been loaded yet, so callers can poll with contains and
        // need no null check.
        return Shadows.shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Taps the list row that shows the texts, as a finger on it would. */
    static void tapRow(Activity screen, String... texts) {
        // find returns an array of list, position and row view, which is cast back here; the first
        // text is the failure message if no row matches.
        Object[] found = find(screen.getWindow().getDecorView(), row -> shows(row, texts));
        assertNotNull(texts[0], found);
        AbsListView list = (AbsListView) found[0];
        int position = (Integer) found[1];
        // The item id comes from the list's adapter, so the click carries the same position and id
        // a finger would.
        list.performItemClick((View) found[2], position, list.getItemIdAtPosition(position));
    }

    /** The row of a shown list that shows all the texts, or null. */
    static View row(View view, String... texts) {
        Object[] found = find(view, row -> shows(row, texts));
        return found == null ? null : (View) found[2];
    }

    /**
     * The first row of a shown list that passes the test, as its list, position and view, or null.
     * Rows below the fold are made as the list makes them when it is scrolled to them.
     */
    static Object[] find(View view, Predicate<View> test) {
        // A view that is not VISIBLE hides its whole subtree, so neither it nor its children are
        // searched; rows of hidden tabs or lists therefore never match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A list without an adapter has no rows of its own and is searched as a plain ViewGroup.
        if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // shown maps the adapter position to a child index. With first visible position 3
                // and five children, positions 3 to 7 use children 0 to 4, while position 8 gets a
                // new view from getView that is not attached to the list.
                int shown = i - list.getFirstVisiblePosition();
                View row = shown >= 0 && shown < list.getChildCount() ? list.getChildAt(shown) : list.getAdapter().getView(i, null, list);
                // The children of a matching list are not searched further, and the first passing
                // row in adapter order wins.
                if (test.test(row)) {
                    return new Object[] {list, i, row};
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Object[] found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Every text must appear in the view's shown text; with no texts given, any view passes.
     */
    static boolean shows(View view, String... texts) {
        String shown = AppRun.text(view);
        for (String text : texts) {
            if (!shown.contains(text)) {
                return false;
            }
        }
        return true;
    }

    @After
    public void settle() {
        AppRun.settle(Duration.ofSeconds(1));
    }

    @Test
    public void aTopicLinkedFromAnArticleShowsItsRepliesTurnsPageAndIsFavouritedAfterLogin() throws Exception {
        JSONObject other = AppRun.session("糖豆麻麻");
        // Ten replies from a second account go under topic 1. Page one then shows the topic's own
        // text and its earlier replies but not the tenth, which only the second page carries, and
        // the second page no longer shows the opening text.
        for (int k = 1; k <= 10; k++) {
            AppRun.call("action", "reply", "topicid", "1", "message", "第" + k + "条：睡前吃点饼干",
                    "sid", other.getString("sid"), "userid", other.getString("uid"));
        }
        Activity topic = linkedTopic(AppRun.secondStart(), "孕早期饮食要点");
        assertTrue(AppRun.until(() -> page(topic).contains("少食多餐")));
        assertTrue(page(topic).contains("怀孕七周"));
        assertTrue(page(topic).contains("谢谢，明天试试"));
        assertFalse(page(topic).contains("第10条"));
        // The paging link brings up a group of page buttons, and child 1 is page two.
        topic.findViewById(R.id.txt_paging).performClick();
        ((RadioGroup) topic.findViewById(R.id.rgroup)).getChildAt(1).performClick();
        assertTrue(AppRun.until(() -> page(topic).contains("第10条")));
        assertFalse(page(topic).contains("少食多餐"));

        // The first favourite tap opens the login screen; only the tap after logging in adds the
        // favourite and shows the success toast.
        topic.findViewById(R.id.it_detail_collect).performClick();
        AppRun.logIn(AppRun.next());
        topic.findViewById(R.id.it_detail_collect).performClick();
        assertTrue(AppRun.toast("添加收藏成功"));

        topic.findViewById(R.id.txt_share).performClick();
        // The wait holds until a dialog is up that contains the first share item; tapping that
        // item must end in a toast starting with 分享失败.
        assertTrue(AppRun.until(() -> AppRun.dialog() != null && AppRun.dialog().findViewById(R.id.share_itv_id1) != null));
        AppRun.dialog().findViewById(R.id.share_itv_id1).performClick();
        assertTrue(AppRun.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败")));
    }

    @Test
    public void aReplyWithAPhotoAfterLoginShowsUnderTheTopic() throws Exception {
        Activity topic = linkedTopic(AppRun.secondStart(), "孕期如何补钙");
        assertTrue(AppRun.until(() -> page(topic).contains("产检时间表")));
        // Tapping reply opens the login screen first, and the posting screen only after logging
        // in; sending it empty is refused with a toast.
        topic.findViewById(R.id.it_detail_hf).performClick();
        AppRun.logIn(AppRun.next());
        Activity post = AppRun.next();
        assertTrue(post instanceof BBSPostingActivity);
        post.findViewById(R.id.button_go_send).performClick();
        assertEquals("请输入帖子内容", ShadowToast.getTextOfLatestToast());

        ((EditText) post.findViewById(R.id.editText2)).setText("再加一包湿巾");
        // Camera and storage permissions are granted before the photo button is tapped, and the
        // second item of its list must then start a screen from the com.luck.picture.lib package.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        post.findViewById(R.id.button_pic).performClick();
        Shadows.shadowOf(((AlertDialog) AppRun.dialog()).getListView()).performItemClick(1);
        String selector = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
        assertTrue(selector, selector.startsWith("com.luck.picture.lib."));
        // The picture selector hands the chosen photo back to the listener the screen gave it.
        File photo = new File(post.getCacheDir(), "belly.jpg");
        // A four-byte file in the screen's cache directory is the chosen photo, and both path
        // fields of the LocalMedia point to it.
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        media.setAndroidQToPath(photo.getPath());
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));

        post.findViewById(R.id.button_go_send).performClick();
        // Sending asks for confirmation; after 确定, the topic page must show the reply text and an
        // upload/attach/ path for the photo.
        assertTrue(AppRun.until(() -> AppRun.dialogClick("确定")));
        assertTrue(AppRun.until(() -> page(topic).contains("再加一包湿巾")));
        assertTrue(page(topic).contains("upload/attach/"));
    }

    @Test
    public void aNewTopicKeptAsDraftIsListedAndOpensAgain() {
        View tab = loggedInTab();
        Activity topic = linkedTopic((MainActivity) tab.getContext(), "孕期如何补钙");
        assertTrue(AppRun.until(() -> page(topic).contains("产检时间表")));
        // Sign-up is for events only.
        assertEquals(View.GONE, topic.findViewById(R.id.it_detail_bm).getVisibility());
        // AppRun.click is given the window's view and taps the new-topic button by its text, 发帖.
        AppRun.click(topic.getWindow().getDecorView(), "发帖");
        Activity post = AppRun.next();
        ((EditText) post.findViewById(R.id.editText1)).setText("待产包还差什么");
        ((EditText) post.findViewById(R.id.editText2)).setText("先存草稿，明天补充");
        // Going back with unsent text and then tapping save ends the post screen, which the wait
        // on isFinishing checks.
        post.findViewById(R.id.topleftbutton).performClick();
        post.findViewById(R.id.save).performClick();
        assertTrue(AppRun.until(post::isFinishing));

        tab.findViewById(R.id.rl_topic).performClick();
        Activity mine = AppRun.next();
        // The 草稿 tab of my topics lists the draft. Opening it refills the title and content
        // fields, and the content is polled because it may fill after the screen starts.
        AppRun.click(mine.getWindow().getDecorView(), "草稿");
        assertTrue(AppRun.until(() -> row(mine.getWindow().getDecorView(), "待产包还差什么") != null));
        tapRow(mine, "待产包还差什么");
        Activity again = AppRun.next();
        EditText content = again.findViewById(R.id.editText2);
        assertTrue(AppRun.until(() -> content.getText().toString().equals("先存草稿，明天补充")));
        assertEquals("待产包还差什么", ((EditText) again.findViewById(R.id.editText1)).getText().toString());
    }

    @Test
    public void myTopicsListWhatIPostedAndRepliedAndDeleteATopicAndADraft() throws Exception {
        JSONObject me = AppRun.session("小雨妈妈");
        // AppRun.call creates a published topic in category 2 and a draft with no board for the
        // same user before logging in, so both must show when the list first loads.
        AppRun.call("action", "CreateTopic", "category", "2", "endid", "13", "title", "产检前一天能洗头吗", "message", "想问问大家",
                "sid", me.getString("sid"), "userid", me.getString("uid"));
        AppRun.call("action", "CreateDraft", "title", "宝宝小名征集", "message", "还没想好", "help", "0",
                "sid", me.getString("sid"), "userid", me.getString("uid"));
        View tab = loggedInTab();
        tab.findViewById(R.id.rl_topic).performClick();
        Activity mine = AppRun.next();
        View screen = mine.getWindow().getDecorView();
        // Published, replied (a floor in another's topic) and drafts.
        assertTrue(AppRun.until(() -> row(screen, "产检前一天能洗头吗") != null && row(screen, ASKED) != null
                && row(screen, CHECKS) != null && row(screen, "宝宝小名征集") != null));
        // The draft has no board: it is not sent.
        tapRow(mine, "宝宝小名征集");
        Activity post = AppRun.next();
        // Sending the reopened draft is refused with a toast asking for a board; finish closes the
        // post screen so the list is back on top.
        post.findViewById(R.id.button_go_send).performClick();
        assertEquals("请选择所属栏目", ShadowToast.getTextOfLatestToast());
        post.finish();

        View topic = row(screen, "产检前一天能洗头吗");
        // Each row's menu image shows its actions. A published topic is deleted with ll_topic_del
        // and a draft with topic_del, each only after confirming.
        topic.findViewById(R.id.tv_topic_menuImg).performClick();
        topic.findViewById(R.id.ll_topic_del).performClick();
        assertTrue(AppRun.dialogClick("确定"));
        assertTrue(AppRun.until(() -> row(screen, "产检前一天能洗头吗") == null));

        View draft = row(screen, "宝宝小名征集");
        draft.findViewById(R.id.tv_topic_menuImg).performClick();
        draft.findViewById(R.id.topic_del).performClick();
        assertTrue(AppRun.dialogClick("确定"));
        assertTrue(AppRun.until(() -> row(screen, "宝宝小名征集") == null));
        // The replied topic ASKED is still listed, so each delete removed only its own row.
        assertNotNull(row(screen, ASKED));
    }
}
