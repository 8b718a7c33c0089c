/*
 * Robolectric tests for the home tab's album list, one album's tracks and menu, and the playing of
 * a track by MusicService. albums and album open the screens in order from a second start, and
 * tapTrack taps a row's layout_music area once the row is listed. Results are checked through the
 * broadcasts the app sends, the toasts, the share fragment, and the service's player state. The
 * last test keeps the main looper and the AsyncTask serial executor in a set order so that the
 * service's reply to the second tap is handled last.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.Player;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.taldabex.music.ui.old.music.Album.AlbumInfoActivity;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.Music.MediaPlayerMusicActivity;
import cn.taldabex.music.ui.old.music.Music.MusicPost;
import cn.taldabex.music.ui.old.music.Music.MusicSpecialActivity;
import cn.taldabex.music.ui.old.service.MusicService;

import static org.junit.Assert.*;

/** Jobs 9, 10 and 12: albums, an album's tracks and menu, and the player, from the home tab. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MusicJobsTest {

    /** A second start, then the home tab's "all albums" entry. */
    private static Activity albums() {
        // The entry shows only after the home tab has loaded, so the test waits until it is shown
        // before clicking.
        Activity main = AppRun.secondStart();
        View all = main.findViewById(R.id.allMusicId);
        assertTrue(AppRun.until(() -> all.isShown()));
        all.performClick();
        Activity albums = AppRun.next();
        assertTrue(albums instanceof MusicSpecialActivity);
        return albums;
    }

    /** The album screen opened from the album list's row. */
    private static Activity album(String name) {
        Activity albums = albums();
        // The row is found by the album name it shows, not by its position.
        AppRun.clickRow(albums.findViewById(R.id.songlist_mxlistview), name);
        Activity album = AppRun.next();
        assertTrue(album instanceof AlbumInfoActivity);
        return album;
    }

    /** Taps the track's title in the album's song list. */
    private static void tapTrack(Activity album, String name) {
        ListView songs = album.findViewById(R.id.music_info_list);
        // The tracks arrive from the server, so the test waits until a row shows the name and then
        // clicks that row's layout_music view.
        assertTrue(name, AppRun.until(() -> AppRun.row(songs, name) != null));
        AppRun.row(songs, name).findViewById(R.id.layout_music).performClick();
    }

    @Test
    public void theAlbumListShowsTheServersAlbumsAroundItsAd() throws Exception {
        Activity albums = albums();
        ListView list = albums.findViewById(R.id.songlist_mxlistview);
        // Every album in the seed file must appear in the list, each waited for by name.
        JSONArray seeded = new JSONObject(Files.readString(Paths.get("stubs", "server", "seed.json"))).getJSONArray("albums");
        for (int i = 0; i < seeded.length(); i++) {
            String name = seeded.getJSONObject(i).getString("name");
            assertTrue(name, AppRun.until(() -> AppRun.row(list, name) != null));
        }
        // The seeded ad sits at row 2 of the list, so the third album is the fourth row.
        AppRun.clickRow(list, "大自然的声音");
        Activity album = AppRun.next();
        assertTrue(album instanceof AlbumInfoActivity);
        // 大自然的声音 has the id 3 in the seed, and the album screen receives it as the f_id extra.
        assertEquals("3", album.getIntent().getStringExtra("f_id"));
    }

    @Test
    public void anAlbumShowsItsTracksAndHandsOneToThePlayer() {
        Activity album = album("安睡摇篮曲");
        ListView songs = album.findViewById(R.id.music_info_list);
        // 星星睡了 showing is the sign that the track list has loaded.
        assertTrue(AppRun.until(() -> AppRun.row(songs, "星星睡了") != null));
        tapTrack(album, "月亮船");
        Intent sent = null;
        // Goes through every broadcast the application has sent and keeps the last with msg
        // addAndPlayMusic, so an older matching broadcast cannot be the one checked.
        for (Intent b : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("addAndPlayMusic".equals(b.getStringExtra("msg"))) sent = b;
        }
        assertNotNull("the track goes to the player", sent);
        assertEquals("4", sent.getStringExtra("f_id"));
        assertEquals("月亮船", sent.getStringExtra("f_name"));
        // The player's toast names the track in 《》.
        assertEquals("正在播放《月亮船》", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAlbumsMenuQueuesFavouritesCommentsAndShares() {
        Activity album = album("安睡摇篮曲");
        ListView songs = album.findViewById(R.id.music_info_list);
        assertTrue(AppRun.until(() -> AppRun.row(songs, "星星睡了") != null));
        album.findViewById(R.id.album_add).performClick();
        // The add button broadcasts playZDMusicById with the album's track id 4; the broadcasts
        // are searched again on every poll.
        assertTrue(AppRun.until(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(b -> "playZDMusicById".equals(b.getStringExtra("msg")) && "4".equals(b.getStringExtra("id")))));
        // The first favourite tap, made logged out, opens the login screen; after logging in, the
        // second tap must give the success toast.
        album.findViewById(R.id.album_collect).performClick();
        AppRun.logIn(AppRun.next());
        album.findViewById(R.id.album_collect).performClick();
        assertTrue(AppRun.toast("添加收藏成功"));
        album.findViewById(R.id.album_comment).performClick();
        assertTrue(AppRun.next() instanceof MusicPost);
        album.findViewById(R.id.album_share).performClick();
        // Sharing shows a fragment tagged share on the album screen.
        assertTrue(AppRun.until(() -> ((FragmentActivity) album).getSupportFragmentManager().findFragmentByTag("share") != null));
    }

    @Test
    public void thePlayerPlaysTheTrackTheServerServes() {
        Activity album = album("清晨胎教钢琴曲");
        // The service is fetched before the tap so that its player fields can be read once the
        // track is handed over.
        MusicService player = AppRun.service(MusicService.class);
        tapTrack(album, "小步舞曲");
        assertTrue("the service asks the server for the track's address",
                AppRun.until(() -> player.mPlayer.getCurrentMediaItem() != null));
        // The media item's address is the test server's base plus media/track-2.wav, and sCursorId
        // holds the track id 2.
        assertEquals(AppRun.server() + "media/track-2.wav", player.mPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals("2", player.sCursorId);
        // The player must first reach STATE_READY and then move past position 0 while isPlaying
        // reports true.
        assertTrue("the player loads the served audio", AppRun.until(() -> player.mPlayer.getPlaybackState() == Player.STATE_READY));
        assertTrue("it plays", AppRun.until(() -> player.mPlayer.getCurrentPosition() > 0 && player.isPlaying()));
        album.findViewById(R.id.music).performClick();
        Activity screen = AppRun.next();
        assertTrue(screen instanceof MediaPlayerMusicActivity);
        TextView title = screen.findViewById(R.id.textView_music_name);
        // The player screen's title fills in from the service, so it is polled.
        assertTrue(AppRun.until(() -> "小步舞曲".contentEquals(title.getText())));
        // The track's five seconds, from the length the server gives.
        SeekBar seek = screen.findViewById(R.id.musicSeekBar);
        assertTrue(AppRun.until(() -> seek.getMax() == 5000));
    }

    @Test
    public void aTrackTappedWhileAnotherAddressLoadsIsTheOneThatPlays() throws Exception {
        Activity album = album("清晨胎教钢琴曲");
        MusicService player = AppRun.service(MusicService.class);
        tapTrack(album, "小步舞曲");
        assertTrue(AppRun.until(() -> player.mPlayer.getCurrentMediaItem() != null));
        // 晨光's address is asked for, and 小步舞曲, whose address is known now, is tapped before
        // it comes. The address task is let finish before its reply is handled.
        ListView songs = album.findViewById(R.id.music_info_list);
        View morning = AppRun.row(songs, "晨光").findViewById(R.id.layout_music);
        View minuet = AppRun.row(songs, "小步舞曲").findViewById(R.id.layout_music);
        morning.performClick();
        minuet.performClick();
        // Runs the main looper for 50 ms so that both clicks are handled and the request for 晨光's
        // address is queued, while its reply has not been delivered yet.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        CountDownLatch fetched = new CountDownLatch(1);
        // The serial executor runs its tasks one after another, so the latch counts down only
        // after the address task queued before it has done its background work.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        // Idling the main looper now delivers the late reply for 晨光; the asserts check that it did
        // not replace 小步舞曲, which was tapped later.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", player.sCursorId);
        assertEquals(AppRun.server() + "media/track-2.wav", player.mPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
    }
}
