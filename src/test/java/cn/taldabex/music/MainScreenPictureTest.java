/*
 * Checks the slide-in menu on the main screen by reading where the menu list sits in the window.
 * At start it must lie at or past the slide area's width, the menu button must bring its left edge
 * to 0, and back must return it past that width and show no dialog. The shown helper redraws the
 * decor view onto a bitmap canvas on each check made through AppRun.until, then tests the menu's x
 * position against the given predicate.
 */
package cn.taldabex.music;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.function.IntPredicate;

import cn.taldabex.music.ui.old.music.MainActivity;

import static org.junit.Assert.*;

/** The main screen opens on the home tab; the menu button slides the menu in and back hides it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainScreenPictureTest {

    @After
    public void settle() {
        AppRun.settle(Duration.ofSeconds(1));
    }

    @Test
    public void theHomeTabShowsAndTheMenuSlidesInOnlyWhenAsked() {
        MainActivity main = AppRun.secondStart();
        View menu = main.findViewById(R.id.listview1);
        int width = main.findViewById(R.id.slide_me).getWidth();
        // The slide area's width is the threshold: a left edge at or beyond it means the menu is
        // out of view.
        assertTrue("the menu is aside at start", left(menu) >= width);

        main.findViewById(R.id.title_bar_left_menu).performClick();
        assertTrue("the menu button shows the menu", shown(main, menu, x -> x == 0));

        main.onBackPressed();
        assertTrue("back hides the menu", shown(main, menu, x -> x >= width));
        assertNull("back only hid the menu", AppRun.dialog());
    }

    private static int left(View view) {
        // getLocationInWindow fills index 0 with x and index 1 with y, relative to the window.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    /** Draws the screen frame by frame, as the display does, until the menu stands where asked. */
    private static boolean shown(MainActivity main, View menu, IntPredicate where) {
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size; a zero width or height would make createBitmap
        // throw IllegalArgumentException.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        return AppRun.until(() -> {
            // Each check draws before reading the position, so the menu's place is taken after a
            // fresh frame.
            root.draw(canvas);
            return where.test(left(menu));
        });
    }
}
