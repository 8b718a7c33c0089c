/*
 * Robolectric tests that drive the main screen's menu and check what each action hands to the
 * platform: the intents that get started, the download manager's requests, the clipboard and the
 * toasts. Each test starts the app through AppRun, acts on views, then takes the next started
 * intent from the application's shadow. The update test depends on its order: the server comes up,
 * the installed version code is lowered, the main screen starts, the service is set up, and only
 * then is the download completed and announced. After each test, settle lets queued work run out.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import cn.taldabex.music.ui.old.customview.IconTextView;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.More.MoreAPPActivity;
import cn.taldabex.music.ui.old.service.DownAppService;

import static org.junit.Assert.*;

/** Jobs 64 and 65: recommended apps and the update, sharing and rating the app. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppsShareJobsTest {

    @After
    public void settle() {
        // One second is given for background work a test started to finish, so it doesn't spill
        // into the next test.
        AppRun.settle(Duration.ofSeconds(1));
    }

    private static Intent started() {
        // Each call consumes one intent from the queue of started activities, so successive calls
        // return successive starts; the result is null when nothing was started.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the share sheet's entry with the label. */
    private static void tap(View sheet, String label) {
        // This is a depth-first walk of the whole tree: every IconTextView whose text equals the
        // label is clicked, so two matching entries would both fire. Views that match nothing and
        // aren't groups are ignored.
        if (sheet instanceof IconTextView && label.equals(((IconTextView) sheet).getText())) {
            sheet.performClick();
        } else if (sheet instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) sheet).getChildCount(); i++) {
                tap(((ViewGroup) sheet).getChildAt(i), label);
            }
        }
    }

    @Test
    public void recommendedAppsOpenTheirPage() {
        MainActivity main = AppRun.secondStart();
        SettingsJobsTest.menu(main, "应用推荐");
        Activity apps = AppRun.next();
        assertTrue(apps instanceof MoreAPPActivity);
        ListView list = apps.findViewById(R.id.list);
        assertTrue(AppRun.until(() -> AppRun.text(list).contains("宝宝成长相册")));
        // This clicks the first row with position 0 and id 0, which is expected to be the first
        // recommended app whose page ends in appdown/1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("/page/appdown/1"));
    }

    @Test
    public void anOlderInstallIsOfferedTheUpdateAndItsFileGoesToTheInstaller() throws Exception {
        // The server is started before the app starts, and the apk is later read over HTTP from
        // the address the download request carries.
        AppRun.server();
        Application app = RuntimeEnvironment.getApplication();
        // An install older than the version the server offers.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        MainActivity main = AppRun.secondStart();
        assertTrue(AppRun.until(() -> AppRun.screen(main).contains("系统更新")));
        // The host runs the download service that the main screen started.
        Robolectric.setupService(DownAppService.class);
        main.findViewById(R.id.btn_ok).performClick();
        ShadowDownloadManager downloads = Shadows.shadowOf(app.getSystemService(DownloadManager.class));
        // The download ids aren't known in advance, so the test first waits until exactly one
        // request is counted.
        assertTrue(AppRun.until(() -> downloads.getRequestCount() == 1));
        long id = 0;
        // Ids are scanned upward from 0. Since only one request exists, the first id with a
        // non-null request is the update's.
        while (downloads.getRequest(id) == null) {
            id++;
        }
        ShadowDownloadManager.ShadowRequest request = Shadows.shadowOf(downloads.getRequest(id));
        assertTrue(request.getUri().toString().endsWith("/page/appdown/music.apk"));
        // The host's download manager fetches the file into shared storage's Download folder (the
        // place Robolectric names for the request is not under that storage) and reports it done.
        assertTrue(request.getDestination().getPath().endsWith("/Download/update.apk"));
        File file = new File(Environment.getExternalStorageDirectory(), "Download/update.apk");
        file.getParentFile().mkdirs();
        // The file's bytes really are fetched from the request's URI, so the copy in
        // Download/update.apk holds what the server served.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        // The status is set before the completion broadcast, so it is already in place when the
        // broadcast carrying this id is handled.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The short settle lets the broadcast be handled and the installer be started before the
        // next intent is read.
        AppRun.settle(Duration.ofMillis(200));
        Intent install = started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI under the app's fileprovider authority rather than a
        // file path. The read-grant flag checked next lets the installer open it.
        assertEquals(Uri.parse("content://cn.taldabex.music.fileprovider/external/Download/update.apk"), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void theAppIsSharedByLinkOrSmsAndRatedInTheMarket() {
        MainActivity main = AppRun.secondStart();
        SettingsJobsTest.menu(main, "分享好友");
        // The share sheet is a DialogFragment tagged "share". After it appears, the settle gives
        // its dialog time to build a window before the decor view is read.
        assertTrue(AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("share") != null));
        AppRun.settle(Duration.ofMillis(200));
        View sheet = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("share")).getDialog().getWindow().getDecorView();
        // No platform app is at hand: the share service refuses.
        tap(sheet, "微信好友");
        // String.valueOf turns a missing toast into "null", so startsWith can't throw while the
        // wait polls.
        assertTrue(AppRun.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败")));
        tap(sheet, "复制链接");
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/page/app"));
        tap(sheet, "短信");
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The message text travels in the sms_body extra of an ACTION_SENDTO intent and ends with
        // the app's page link, the same link that is copied to the clipboard.
        assertTrue(sms.getStringExtra("sms_body").endsWith("/page/app"));

        SettingsJobsTest.menu(main, "给个好评吧");
        // The rating entry opens a market: URI whose id is the app's package name.
        assertEquals("market://details?id=cn.taldabex.music", started().getDataString());
    }
}
