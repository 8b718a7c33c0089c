/*
 * Starts screens by explicit intent after AppRun.secondStart and checks what each one lists or
 * does: the wish tree and its wish form, the shop and its categories, the offline events of the
 * stored city, a photo collection with its song list, an event's participant search, and the
 * online events. The helpers build the intents, read the HTML loaded into a web view, and read and
 * then close the last dialog. Waits go through AppRun.until, and the @After step lets a second of
 * run time pass between tests.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.taldabex.music.ActCity.ActivityView;
import cn.taldabex.music.Wish.WishInfoActivity;
import cn.taldabex.music.Wish.WishSendActivity;
import cn.taldabex.music.Wish.WishView;
import cn.taldabex.music.Wish.WishView2;
import cn.taldabex.music.shop.ShopActivity;
import cn.taldabex.music.shop.ShopCateListActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.ui.old.music.Activities.ActivityViewInfo;
import cn.taldabex.music.ui.old.music.BBS.BBSPassNameActivity;
import cn.taldabex.music.ui.old.music.BBS.OnLineActivity;
import cn.taldabex.music.ui.old.music.More.MoreCheckImg;
import cn.taldabex.music.ui.old.service.MusicService;

import static org.junit.Assert.*;

/**
 * Screens that no screen of the program starts, started by their intents as Android would start
 * them: the wish tree, the goods shop, offline events by city, the photo collection, an event's
 * approved participants and the online events.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UnreachedScreensTest {

    @After
    public void settle() {
        AppRun.settle(Duration.ofSeconds(1));
    }

    static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Returns an empty string when AppRun.until reports nothing loaded, so a later contains check
     * fails instead of dereferencing null.
     */
    static String webData(WebView view) {
        return AppRun.until(() -> Shadows.shadowOf(view).getLastLoadDataWithBaseURL() != null)
                ? Shadows.shadowOf(view).getLastLoadDataWithBaseURL().data : "";
    }

    /** The message of the dialog shown last, closed by its button. */
    static String message(String button) {
        assertTrue(AppRun.until(() -> AppRun.dialog() instanceof AlertDialog));
        // The text is read before the button is clicked, since the click closes the dialog;
        // dialogClick must report that the button was clicked.
        String text = AppRun.text(AppRun.dialog().getWindow().getDecorView());
        assertTrue(AppRun.dialogClick(button));
        return text;
    }

    @Test
    public void aWishWrittenOnTheTreeShowsThereAndAnEmptyOneIsRefused() {
        AppRun.secondStart();
        Activity tree = AppRun.start(intent(WishView.class));
        assertTrue(AppRun.until(() -> AppRun.text(tree.findViewById(R.id.listview)).contains("希望宝宝健康平安地出生")));
        tree.findViewById(R.id.btn_join).performClick();
        Activity send = AppRun.next();
        assertTrue(send instanceof WishSendActivity);
        AppRun.settle(Duration.ofMillis(500));
        ((EditText) send.findViewById(R.id.phone)).setText("13800000000");
        ((EditText) send.findViewById(R.id.name)).setText("糖豆麻麻");
        send.findViewById(R.id.type).performClick();
        ((WheelView) send.findViewById(R.id.wheel)).setCurrentItem(1);
        send.findViewById(R.id.choose).performClick();
        send.findViewById(R.id.value).performClick();
        send.findViewById(R.id.choose).performClick();
        assertEquals("家人", ((TextView) send.findViewById(R.id.type)).getText().toString());
        assertEquals("平安", ((TextView) send.findViewById(R.id.value)).getText().toString());
        // An empty wish is refused in a dialog. Once content is filled in, the submit succeeds and
        // the content field is cleared.
        send.findViewById(R.id.submit).performClick();
        assertTrue(message("确定").contains("愿望内容不能为空"));
        ((EditText) send.findViewById(R.id.content)).setText("愿家人都平平安安");
        send.findViewById(R.id.submit).performClick();
        assertTrue(message("确定").contains("心愿发布成功"));
        assertEquals("", ((EditText) send.findViewById(R.id.content)).getText().toString());

        // WishView2 lists the new wish, and its info screen's web content names the author given
        // in the form.
        Activity tree2 = AppRun.start(intent(WishView2.class));
        AppRun.clickRow(tree2.findViewById(R.id.listview), "愿家人都平平安安");
        Activity info = AppRun.next();
        assertTrue(info instanceof WishInfoActivity);
        assertTrue(webData(info.findViewById(R.id.icontent)).contains("糖豆麻麻的心愿"));
    }

    @Test
    public void theShopListsItsGoodsAndEachCategoryItsOwn() {
        AppRun.secondStart();
        Activity shop = AppRun.start(intent(ShopActivity.class));
        RecyclerView list = shop.findViewById(R.id.refreshRecyclerView);
        assertTrue(AppRun.until(() -> AppRun.rows(list).contains("孕妇纯棉连衣裙") && AppRun.rows(list).contains("电动吸奶器")));
        // Each category's title, its goods with the price before discount, and another's goods.
        String[][] slots = {{"孕妇装", "孕妇纯棉连衣裙", "电动吸奶器", "¥ 159"}, {"哺乳用品", "电动吸奶器", "孕妇纯棉连衣裙", "¥ 399"}};
        int[] ids = {R.id.category_layout_1, R.id.category_layout_2};
        for (int k = 0; k < 2; k++) {
                // Scrolling back to the top each round keeps the category block laid out, so
                // findViewById can reach it after returning from a category screen.
                list.scrollToPosition(0);
            AppRun.settle(Duration.ofMillis(100));
            assertTrue(AppRun.text(list.findViewById(ids[k])).contains(slots[k][0]));
            list.findViewById(ids[k]).performClick();
            Activity cate = AppRun.next();
            assertTrue(cate instanceof ShopCateListActivity);
            assertEquals(slots[k][0], ((TextView) cate.findViewById(R.id.title)).getText().toString());
            RecyclerView goods = cate.findViewById(R.id.refreshRecyclerView);
            String[] row = slots[k];
            assertTrue(AppRun.until(() -> AppRun.rows(goods).contains(row[1])));
            assertFalse(AppRun.rows(goods).contains(row[2]));
            assertTrue(AppRun.rows(goods).contains(row[3]));
        }
    }

    @Test
    public void theOfflineEventsAreTheStoredCitysAndOneOpens() {
        AppRun.secondStart();
        // The city is stored as an int before the screen starts. The list must then show the class
        // and its place but not an event it leaves out.
        DataSave.getDataSave().Save_Int(38, "city");
        Activity events = AppRun.start(intent(ActivityView.class));
        ListView list = events.findViewById(R.id.act_city_list);
        assertTrue(AppRun.until(() -> AppRun.text(list).contains("孕妈课堂：科学坐月子")));
        assertTrue(AppRun.text(list).contains("市妇幼保健院三楼课堂"));
        assertFalse(AppRun.text(list).contains("宝宝爬行比赛"));
        AppRun.clickRow(list, "孕妈课堂：科学坐月子");
        Activity info = AppRun.next();
        assertTrue(info instanceof ActivityViewInfo);
        // The tapped event's id reaches the info screen as the string extra "aid".
        assertEquals("1", info.getIntent().getStringExtra("aid"));
    }

    @Test
    public void thePhotoCollectionPagesItsPicturesAndPlaysASongOfItsList() {
        AppRun.secondStart();
        // The player service is obtained before the collection opens, so its cursor and playing
        // state can be checked at the end.
        MusicService player = AppRun.service(MusicService.class);
        Activity photos = AppRun.start(intent(MoreCheckImg.class).putExtra("id", "1"));
        TextView caption = photos.findViewById(R.id.checkImg_txt_content);
        TextView count = photos.findViewById(R.id.checkImg_txt_count);
        assertTrue(AppRun.until(() -> "孕8周：像一颗葡萄".contentEquals(caption.getText())));
        assertEquals("(1/3)", count.getText().toString());
        // A dialog that comes up with the collection is dismissed with 取消 before paging.
        assertTrue(AppRun.dialogClick("取消"));
        ((ViewPager) photos.findViewById(R.id.checkimg_viewpager)).setCurrentItem(1);
        AppRun.settle(Duration.ofMillis(200));
        assertEquals("孕20周：像一根香蕉", caption.getText().toString());
        assertEquals("(2/3)", count.getText().toString());
        photos.findViewById(R.id.checkImg_more_btn_string).performClick();
        // The song list lives in a popup window, reached through the latest popup the
        // application's shadow recorded.
        ListView songs = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.checkimg_music_list);
        AppRun.clickRow(songs, "月亮船");
        // Tapping 月亮船 must set the service's sCursorId to "4" and start playback.
        assertTrue(AppRun.until(() -> "4".equals(player.sCursorId) && player.isPlaying()));
    }

    @Test
    public void anEventsApprovedParticipantsAreListedAndSearched() {
        AppRun.secondStart();
        Activity names = AppRun.start(intent(BBSPassNameActivity.class).putExtra("id", "1"));
        ListView list = names.findViewById(R.id.xlistview);
        assertTrue(AppRun.until(() -> AppRun.text(list).contains("糖豆麻麻") && AppRun.text(list).contains("暖暖的阳光")));
        assertFalse(AppRun.text(list).contains("李女士"));
        names.findViewById(R.id.search).performClick();
        // A search with an empty field only shows a toast and leaves the list as it was.
        assertEquals("请先输入用户名或手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) names.findViewById(R.id.edit)).setText("暖暖");
        // Tapping the field gives it focus; Robolectric's activity keeps its focus apart from the views.
        Shadows.shadowOf(names).setCurrentFocus(names.findViewById(R.id.edit));
        names.findViewById(R.id.search).performClick();
        // After the search, only names containing the typed text remain, so 糖豆麻麻 drops out while
        // 暖暖的阳光 stays.
        assertTrue(AppRun.until(() -> !AppRun.text(list).contains("糖豆麻麻")));
        assertTrue(AppRun.text(list).contains("暖暖的阳光"));
    }

    @Test
    public void theOnlineEventsAreListed() {
        AppRun.secondStart();
        Activity online = AppRun.start(intent(OnLineActivity.class));
        View list = online.findViewById(R.id.online_listview);
        // The list must show a seeded event, and the screen must carry its 在线活动 title.
        assertTrue(AppRun.until(() -> AppRun.text(list).contains("免费领取孕期营养包")));
        assertTrue(AppRun.text(online.getWindow().getDecorView()).contains("在线活动"));
    }
}
