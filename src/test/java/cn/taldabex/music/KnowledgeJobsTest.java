/*
 * Tests the knowledge features: a category's article list and its filter, one article with
 * favouriting behind the login gate, the pregnancy weekly table, and search over articles and
 * music. Three tests get there by clicks from AppRun.secondStart. The article test launches the
 * app and then starts the info screen directly with a title and an aid extra. The weekly table is
 * reached through ToolJobsTest's tools-tab helpers, and the search test reuses one result list for
 * both search modes.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.MoreKnowledgeActivity;
import cn.taldabex.music.ui.old.music.Knowledge.KnowledgeActivity;
import cn.taldabex.music.ui.old.music.Knowledge.KnowledgeActivityInfo;
import cn.taldabex.music.ui.old.music.Knowledge.KnowledgeListActivity;
import cn.taldabex.music.ui.old.music.More.MoreSearchActivity;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;

import static org.junit.Assert.*;

/**
 * Jobs 20, 21, 22 and 15: knowledge by category, an article, the weekly table, search. Jobs 20, 22
 * and 15 go by clicks from a second start; 21 starts its screen with the intent the program builds.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KnowledgeJobsTest {

    @After
    public void settle() {
        AppRun.settle(Duration.ofMillis(500));
    }

    private static void click(ListView list, int position) {
        // The position serves as view position, adapter position and id alike; no header offset is
        // added, so callers pass raw adapter positions.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void aCategoryListsItsArticlesFromTheServer() {
        MainActivity main = AppRun.secondStart();
        main.findViewById(R.id.more_today).performClick();
        Activity more = AppRun.next();
        assertTrue(more instanceof MoreKnowledgeActivity);
        ListView categories = more.findViewById(R.id.fl_listview);
        assertTrue(AppRun.until(() -> categories.getAdapter() != null));
        // Position 0 opens the first category in the list.
        click(categories, 0);
        Activity list = AppRun.next();
        assertTrue(list instanceof KnowledgeListActivity);
        ListView articles = list.findViewById(R.id.listview_tj);
        assertTrue(AppRun.until(() -> articles.getAdapter() != null && AppRun.rows(articles).contains("孕期如何补钙")));
        assertTrue(AppRun.rows(articles).contains("孕早期饮食要点"));
        // Before filtering, the list holds the first two titles but not 胎教从什么时候开始.
        assertFalse(AppRun.rows(articles).contains("胎教从什么时候开始"));
        // Clicking the view that shows 早孕反应 anywhere on the screen switches the filter; afterwards
        // the rows swap, 胎教从什么时候开始 appears and 孕期如何补钙 disappears.
        assertTrue(AppRun.click(list.getWindow().getDecorView(), "早孕反应"));
        assertTrue(AppRun.until(() -> AppRun.rows(articles).contains("胎教从什么时候开始")));
        assertFalse(AppRun.rows(articles).contains("孕期如何补钙"));
    }

    @Test
    public void anArticleShowsAndIsFavouritedOnceAfterTheLoginGate() {
        // The app is launched before the info screen is started directly from the intent below.
        AppRun.launch();
        // The intent the category list builds for a tapped row.
        Intent intent = new Intent().putExtra("title", "孕期如何补钙").putExtra("aid", "2")
                .setClassName(RuntimeEnvironment.getApplication(), KnowledgeActivityInfo.class.getName());
        Activity info = AppRun.start(intent);
        WebView page = info.findViewById(R.id.webview);
        assertTrue(AppRun.until(() -> Shadows.shadowOf(page).getLastLoadDataWithBaseURL() != null
                && Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("牛奶、豆制品")));
        info.findViewById(R.id.shoucang).performClick();
        // The first favourite tap, made while logged out, opens the login screen, which is
        // completed here.
        AppRun.logIn(AppRun.next());
        info.findViewById(R.id.shoucang).performClick();
        assertTrue(AppRun.toast("添加收藏成功"));
        info.findViewById(R.id.shoucang).performClick();
        // A third tap on the same article is refused as a repeat favourite.
        assertTrue(AppRun.toast("您已经收藏过了"));
    }

    @Test
    public void theWeeklyTableListsTheWeeksFromTheServer() {
        Activity weekly = ToolJobsTest.open(ToolJobsTest.toolsTab(AppRun.secondStart()), "怀孕周期表");
        assertTrue(weekly instanceof KnowledgeActivity);
        ListView table = weekly.findViewById(R.id.zq_list);
        assertTrue(AppRun.until(() -> table.getAdapter() != null));
        // Each period's heading stands over its first week.
        String all = AppRun.rows(table);
        // Each heading is followed directly by its first week's row, placing the periods at weeks
        // 1, 13 and 29; the whole table text is the assertion message.
        assertTrue(all, all.contains("孕早期注意事项\n孕1周"));
        assertTrue(all, all.contains("孕中期注意事项\n孕13周"));
        assertTrue(all, all.contains("孕晚期注意事项\n孕29周"));
        // The last row is week 40.
        assertTrue(all, all.contains("孕40周：随时准备见面"));
    }

    @Test
    public void searchFindsArticlesAndMusicOnTheServer() {
        MainActivity main = AppRun.secondStart();
        main.findViewById(R.id.title_bar_right_menu).performClick();
        Activity search = AppRun.next();
        assertTrue(search instanceof MoreSearchActivity);
        // Chooses knowledge mode before typing, so the first search looks for articles.
        search.findViewById(R.id.more_search_zhishi).performClick();
        // Tapping the field gives it focus; Robolectric's activity keeps its focus apart from the views.
        Shadows.shadowOf(search).setCurrentFocus(search.findViewById(R.id.search_editText));
        ((EditText) search.findViewById(R.id.search_editText)).setText("补钙");
        search.findViewById(R.id.more_search_go).performClick();
        ListView found = search.findViewById(R.id.more_search_listview);
        assertTrue(AppRun.until(() -> found.getAdapter() != null && AppRun.rows(found).contains("孕期如何补钙")));
        // Switching to music mode reuses the same field and result list; the next query must bring
        // up 山间小溪 in it.
        search.findViewById(R.id.more_search_yinyue).performClick();
        ((EditText) search.findViewById(R.id.search_editText)).setText("小溪");
        search.findViewById(R.id.more_search_go).performClick();
        assertTrue(AppRun.until(() -> AppRun.rows(found).contains("山间小溪")));
        // Taps the view labelled 添加 inside the row showing 山间小溪, which should add the track to the
        // play list.
        AppRun.click(AppRun.row(found, "山间小溪"), "添加");
        assertTrue(AppRun.toast("添加播放列表成功"));
    }
}
