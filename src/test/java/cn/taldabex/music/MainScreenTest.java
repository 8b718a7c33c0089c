/*
 * Checks that a second start reaches the main screen with its four tab fragments and a home feed
 * that shows server articles, and that the splash ad works. The feed test compares the screen's
 * text with the article titles in the stub server's seed file, one match being enough. The ad test
 * waits for config to store a picUrl, launches again, and checks that tapping the ad opens
 * AdvActivity over the main screen.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import cn.taldabex.music.ui.index.HomeIndexFragment;
import cn.taldabex.music.ui.index.PregnancyIndexFragment;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.music.Adv.AdvActivity;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.index.ToolsIndexFragment;
import cn.taldabex.music.ui.old.music.index.UserIndexFragment;

import static org.junit.Assert.*;

/** Jobs 7 and 3: a second start reaches the main screen and its home feed; the splash ad. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainScreenTest {

    @Test
    public void secondStartShowsTheHomeFeedFromTheServer() throws Exception {
        MainActivity main = AppRun.secondStart();
        Class<?>[] tabs = {HomeIndexFragment.class, PregnancyIndexFragment.class, ToolsIndexFragment.class, UserIndexFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            // The fragments are tagged "f" plus their index, from f0 for home to f3 for the user
            // tab.
            assertTrue(tabs[i].isInstance(main.getSupportFragmentManager().findFragmentByTag("f" + i)));
        }
        RecyclerView list = main.findViewById(R.id.rl_list);
        // More than two items means the feed has content beyond its first entries; scrolling to
        // position 1 brings articles into view.
        assertTrue(AppRun.until(() -> list.getAdapter().getItemCount() > 2));
        list.scrollToPosition(1);
        AppRun.settle(Duration.ofMillis(200));
        String screen = AppRun.screen(main);
        // The seed file is read relative to the working directory, at stubs/server/seed.json.
        JSONArray articles = new JSONObject(Files.readString(Paths.get("stubs", "server", "seed.json"))).getJSONArray("articles");
        boolean shown = false;
        for (int i = 0; i < articles.length(); i++) {
            shown |= screen.contains(articles.getJSONObject(i).getString("title"));
        }
        // Any one seed title on screen is enough; on failure, the screen text is the message.
        assertTrue(screen, shown);
        assertFalse("the package-name check passes", screen.contains("仿冒"));
    }

    @Test
    public void theStoredSplashAdShowsAndOpensItsTarget() {
        AppRun.secondStart();
        assertTrue("config stores the splash", AppRun.until(() -> DataSave.getDataSave().Load_String("picUrl").startsWith("http")));
        Activity logo = AppRun.launch();
        ImageView ad = logo.findViewById(R.id.logolay);
        // The jump button becoming visible marks the ad as loaded, and the image must then have a
        // drawable.
        assertTrue("the ad loads", AppRun.until(() -> logo.findViewById(R.id.logo_jump).getVisibility() == View.VISIBLE));
        assertNotNull(ad.getDrawable());
        ad.performClick();
        // The target opens over the main screen, which was started first (next() takes the latest).
        Activity target = AppRun.next();
        assertTrue(target instanceof AdvActivity);
        WebView page = target.findViewById(R.id.webview);
        // String.valueOf turns a null URL into "null", so the check stays false rather than
        // throwing until the ad page has loaded.
        assertTrue(AppRun.until(() -> String.valueOf(Shadows.shadowOf(page).getLastLoadedUrl()).endsWith("page/ad/1")));
        // After the target is taken, the next screen must be the main activity.
        assertTrue(AppRun.next() instanceof MainActivity);
    }
}
