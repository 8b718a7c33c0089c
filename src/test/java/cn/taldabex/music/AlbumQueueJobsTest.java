/*
 * Drives album, play-queue and lock-screen screens under Robolectric against the server AppRun
 * starts. Helpers find list rows by the text the adapter's views show, reach an album through the
 * home tab's all-albums entry, and create the services the main screen asked to start, because
 * Robolectric only records those requests. The tests click through screens with AppRun.next and
 * compare list text, toasts and the fields and lists of the MusicService instance that services
 * creates. MusicService must be created before the album's play button is tapped, so the queue
 * lands in the instance the test reads.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.Album.AlbumInfoActivity;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.Music.MediaPlayerMusicActivity;
import cn.taldabex.music.ui.old.music.Music.MediaPlayerMusicListActivity;
import cn.taldabex.music.ui.old.music.Music.MusicPost;
import cn.taldabex.music.ui.old.music.User.UserSetting;
import cn.taldabex.music.ui.old.service.MusicService;
import cn.taldabex.music.ui.old.service.ScreenCloseMusicPlay;
import cn.taldabex.music.ui.old.service.ScreenCloseReceiver;

import static org.junit.Assert.*;

/** Jobs 11, 13 and 14: an album's review, the play queue and offline list, the lock-screen player. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AlbumQueueJobsTest {

    /**
     * Runs the looper and background work for one more second, so work a test started finishes
     * under that test.
     */
    @After
    public void settle() {
        AppRun.settle(Duration.ofSeconds(1));
    }

    /** The position of the adapter's first row that shows the text; -1 if none does. */
    private static int index(ListView list, String text) {
        // Each row is built fresh with getView(i, null, list), so rows scrolled off screen are
        // searched too; an unset adapter gives -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (AppRun.text(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        return -1;
    }

    /** The row that shows the text, built as the list builds it. */
    private static View row(ListView list, String text) {
        // The text is the failure message, so a timeout names the row that never showed; the wait
        // covers the adapter loading.
        assertTrue(text, AppRun.until(() -> index(list, text) >= 0));
        // index is looked up again because the adapter may have changed during the wait; the
        // returned view is new and not attached to the list.
        return list.getAdapter().getView(index(list, text), null, list);
    }

    private static void tapRow(ListView list, String text) {
        View row = row(list, text);
        int position = index(list, text);
        // Hands the list's item-click listener the row, position and id a tap would give.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** The album screen, from the home tab's "all albums" entry and the album list's row. */
    private static Activity album(MainActivity main, String name) {
        View all = main.findViewById(R.id.allMusicId);
        // The home tab fills in after start, so the entry is clicked only once it is shown.
        assertTrue(AppRun.until(all::isShown));
        all.performClick();
        tapRow(AppRun.next().findViewById(R.id.songlist_mxlistview), name);
        Activity album = AppRun.next();
        assertTrue(album instanceof AlbumInfoActivity);
        return album;
    }

    /** Creates the services the main screen started, as the host does; returns the music service. */
    private static MusicService services() {
        Application app = RuntimeEnvironment.getApplication();
        MusicService music = null;
        // Takes every queued start request in turn, so requests for other services are dropped as
        // well.
        for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            String name = started.getComponent().getClassName();
            if (name.equals(MusicService.class.getName()) && music == null) {
                // Only the first MusicService request is built; create then startCommand(0, 1)
                // runs onCreate and onStartCommand with flags 0 and start id 1, as the system
                // would.
                music = Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1).get();
            } else if (name.equals(ScreenCloseReceiver.class.getName())) {
                // The screen watcher is only created: what the tests need from it happens in
                // onCreate.
                Robolectric.buildService(ScreenCloseReceiver.class, started).create();
            }
        }
        assertNotNull("the main screen starts the music service", music);
        return music;
    }

    @Test
    public void aReviewAfterTheLoginGateShowsAmongTheAlbumsReviews() {
        MainActivity main = AppRun.secondStart();
        Activity album = album(main, "大自然的声音");
        AppRun.settle(Duration.ofMillis(500));
        album.findViewById(R.id.album_comment).performClick();
        // The album starts the post screen for a result; the request is taken from the shadow and
        // built directly.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(album).getNextStartedActivityForResult();
        Activity post = AppRun.start(asked.intent);
        assertTrue(post instanceof MusicPost);
        // Logged out, the first tap opens the login screen instead of posting.
        post.findViewById(R.id.right_btn).performClick();
        AppRun.logIn(AppRun.next());
        // Logged in now, the same tap checks the text and refuses an empty one.
        post.findViewById(R.id.right_btn).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.musicpost_edittext)).setText("流水声很安静，宝宝也爱听");
        ((RatingBar) post.findViewById(R.id.musicpost_ratingbar)).setRating(4);
        post.findViewById(R.id.right_btn).performClick();
        assertTrue(AppRun.toast("评论发表成功"));
        assertTrue(post.isFinishing());
        ShadowActivity closed = Shadows.shadowOf(post);
        // Hands the post screen's result to the album's onActivityResult, as the system would.
        Shadows.shadowOf(album).receiveResult(asked.intent, closed.getResultCode(), closed.getResultIntent());

        album.findViewById(R.id.ll_RadioGroupId2).performClick();
        ListView reviews = album.findViewById(R.id.pinglun_info_list);
        // The reviews are loaded after the tab is shown, so both the list's visibility and its
        // text are waited for.
        assertTrue(AppRun.until(() -> reviews.isShown() && AppRun.rows(reviews).contains("流水声很安静，宝宝也爱听")));
        assertTrue(AppRun.rows(reviews).contains("小雨妈妈"));
        // The album had no review, so the four-star row of the rating block holds them all.
        assertEquals("100%", ((TextView) album.findViewById(R.id.two)).getText().toString());
    }

    @Test
    public void theQueueListsPlaysDeletesAndClearsAndTheOfflineListShowsTheDownload() {
        // A device whose storage is mounted, where the app makes its music folder as it starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = AppRun.secondStart();
        MusicService player = services();
        Activity album = album(main, "清晨胎教钢琴曲");
        // Waits for the album's track list to load, so the add button queues its tracks.
        row(album.findViewById(R.id.music_info_list), "花园里的早晨");
        album.findViewById(R.id.album_add).performClick();
        // All three tracks of the album go to the queue, which the service also writes to
        // onlinePlayList in the app's folder.
        assertTrue(AppRun.until(() -> player.getOnlinePlayList().size() == 3));
        assertTrue(new File(Utils.getAppFilePath(main) + "onlinePlayList").exists());
        album.findViewById(R.id.music).performClick();
        Activity screen = AppRun.next();
        assertTrue(screen instanceof MediaPlayerMusicActivity);
        screen.findViewById(R.id.btn_list).performClick();
        Activity queue = AppRun.next();
        assertTrue(queue instanceof MediaPlayerMusicListActivity);
        ListView list = queue.findViewById(R.id.listView);
        // textOf gives one line per row, in list order.
        assertEquals("晨光\n小步舞曲\n花园里的早晨\n", textOf(list, R.id.textView_musicname));
        assertEquals("共3首", ((TextView) queue.findViewById(R.id.textView_music_num)).getText().toString());

        tapRow(list, "小步舞曲");
        // Compared as "2".equals so a null id before the track starts fails the check instead of
        // throwing.
        assertTrue(AppRun.until(() -> "2".equals(player.sCursorId)));
        row(list, "晨光").findViewById(R.id.btn_del).performClick();
        // Deleting the first row rebuilds the list from the queue without it.
        assertEquals("小步舞曲\n花园里的早晨\n", textOf(list, R.id.textView_musicname));

        row(list, "花园里的早晨").findViewById(R.id.btn_download).performClick();
        confirm(queue);
        // The track counts only once it is both in the offline list and marked downloaded.
        assertTrue(AppRun.until(() -> player.getOfflinePlayList().size() == 1 && player.getOfflinePlayList().get(0).getIsDownload()));
        queue.findViewById(R.id.radio_button_offline).performClick();
        // The same ListView now shows the offline list, with the one downloaded track.
        assertEquals("花园里的早晨\n", textOf(list, R.id.textView_musicname));
        assertFalse(((RadioButton) queue.findViewById(R.id.radio_button_online)).isChecked());

        queue.findViewById(R.id.radio_button_online).performClick();
        // Going back to the online list asks the question too, so it is confirmed again.
        confirm(queue);
        queue.findViewById(R.id.btn_edit).performClick();
        queue.findViewById(R.id.checkBox_all).performClick();
        queue.findViewById(R.id.btn_del).performClick();
        assertEquals("共0首", ((TextView) queue.findViewById(R.id.textView_music_num)).getText().toString());
        // Edit mode, select all and delete empty both the shown count and the service's queue.
        assertTrue(player.getOnlinePlayList().isEmpty());
    }

    /** Agrees to the question the screen shows off Wi-Fi, as the test device is. */
    private static void confirm(Activity screen) {
        // The question's button is in the screen's own layout; the short settle lets the screen
        // show it before the click.
        AppRun.settle(Duration.ofMillis(100));
        screen.findViewById(R.id.button_ok).performClick();
    }

    /** The text that the given view of each row shows. */
    private static String textOf(ListView list, int id) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh, so three rows "a", "b", "c" give "a\nb\nc\n".
            out.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText()).append('\n');
        }
        return out.toString();
    }

    @Test
    public void theScreenComingOnWhileMusicPlaysOpensTheLockScreenPlayerWhenTheSwitchIsOn() {
        MainActivity main = AppRun.secondStart();
        MusicService player = services();
        Activity album = album(main, "安睡摇篮曲");
        row(album.findViewById(R.id.music_info_list), "星星睡了");
        album.findViewById(R.id.album_add).performClick();
        // The screen-on broadcast only matters while music plays, so the test waits for it to
        // start.
        assertTrue("it plays", AppRun.until(player::isPlaying));

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppRun.settle(Duration.ofMillis(200));
        // With the lock-screen switch off, the screen coming on starts nothing.
        assertNull("the switch is off at first", Shadows.shadowOf(app).getNextStartedActivity());

        AppRun.userTab(main).findViewById(R.id.rl_setting).performClick();
        Activity settings = AppRun.next();
        assertTrue(settings instanceof UserSetting);
        // The settings switch turns the lock-screen player on.
        settings.findViewById(R.id.set_suoping).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppRun.settle(Duration.ofMillis(200));
        Intent lock = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenCloseMusicPlay.class.getName(), lock.getComponent().getClassName());
        // The started intent is built into the activity directly, since Robolectric only records
        // it.
        ActivityController<ScreenCloseMusicPlay> screen = Robolectric.buildActivity(ScreenCloseMusicPlay.class, lock).setup();
        AppRun.settle(Duration.ofMillis(100));
        Activity locked = screen.get();
        TextView name = locked.findViewById(R.id.viewpager).findViewById(R.id.textView_music_name);
        assertTrue(AppRun.until(() -> "月亮船".contentEquals(name.getText())));

        // Letting go of the bar halfway through the online track asks for the rest from there.
        SeekBar bar = locked.findViewById(R.id.viewpager).findViewById(R.id.musicSeekBar);
        // The bar's maximum comes from the service's track length, so the test waits until both
        // agree before seeking.
        assertTrue(AppRun.until(() -> bar.getMax() > 0 && bar.getMax() == player.nMaxTime));
        bar.setProgress(bar.getMax() / 2);
        // setProgress does not run the touch callbacks, so letting go is sent to the listener by
        // hand.
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Halfway on a 0–100 scale is 50; the delta of 1 covers rounding, as a maximum of 241
        // gives progress 120 and 49.8.
        assertEquals(50, player.nIntStart, 1);

        // Swiping to the blank page ends the player, which lets go of its receiver and its poll.
        ((ViewPager) locked.findViewById(R.id.viewpager)).setCurrentItem(0);
        assertTrue(locked.isFinishing());
        // Robolectric does not run the lifecycle of a finished activity itself, so pause, stop and
        // destroy are driven here.
        screen.pause().stop().destroy();
        AppRun.settle(Duration.ofSeconds(1));
        bar.setMax(1);
        AppRun.settle(Duration.ofSeconds(1));
        // The bar keeps the value set after destroy for a full second, so no poll writes it any
        // more.
        assertEquals(1, bar.getMax());
        // None of the receivers still registered is the lock screen's own.
        for (ShadowApplication.Wrapper receiver : Shadows.shadowOf(app).getRegisteredReceivers()) {
            assertFalse(receiver.getBroadcastReceiver() instanceof ScreenCloseMusicPlay.musicPlayReceiver);
        }
    }

    @Test
    public void theScreenWatcherLetsGoOfTheScreenBroadcastsWhenItEnds() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        int before = app.getRegisteredReceivers().size();
        // onCreate registers the screen receivers and onDestroy must remove them, so the count
        // returns to its value before.
        Robolectric.buildService(ScreenCloseReceiver.class).create().destroy();
        assertEquals(before, app.getRegisteredReceivers().size());
    }
}
