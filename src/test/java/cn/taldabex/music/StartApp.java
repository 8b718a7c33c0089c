package cn.taldabex.music;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;

/**
 * Starts the program (README): the replacement server, then the app from the manifest's launcher
 * through MusicApplication.onCreate, following the screens it opens by itself; prints the visible
 * text of the last one and saves a PNG of it. With -Dstart.agreed=true it is a later start: the
 * agreement was given, the intro and the main screen's help seen. Run by name only: mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        if (Boolean.getBoolean("start.agreed")) {
            AppRun.server();
            RuntimeEnvironment.getApplication();
            DataSave.getDataSave().Save_Int(1, "agreement");
            DataSave.getDataSave().Save_Int(2, "guide");
            DataSave.getDataSave().Save_Int(1, "guide2");
        }
        Activity screen = AppRun.launch();
        AppRun.settle(Duration.ofSeconds(1));
        for (Activity next = AppRun.next(); next != null; next = AppRun.next()) {
            screen = next;
            AppRun.settle(Duration.ofSeconds(3));
        }
        System.out.println("== " + screen.getClass().getName() + " (server " + AppRun.server() + ")");
        System.out.println(AppRun.screen(screen));
        String file = System.getProperty("start.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + file);
    }

    private static Bitmap picture(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = AppRun.dialog();
        if (dialog != null) {
            dialog.getWindow().getDecorView().draw(canvas);
        }
        return bitmap;
    }
}
