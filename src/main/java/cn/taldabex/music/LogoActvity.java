/*
 * Splash screen that sets up crash reporting, prepares the app's storage folders, and then either
 * goes straight to MainActivity or first shows a stored splash ad. The ad's URL, file name, source
 * and id are read from preferences, where the string "none" marks a missing value. When the ad
 * can't be shown, jumpToMain runs; otherwise loadAdImage runs after half a second. A loaded ad
 * reveals the skip button, makes the image clickable and starts a three-second timer. The delayed
 * exits all check the shared hasJumped flag so that only the first of them opens MainActivity.
 */
package cn.taldabex.music;

import common.lib.storage.local.prefs.PrefsStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.framework.library.utils.AppUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.bugly.crashreport.CrashReport;
import cn.taldabex.music.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class LogoActvity extends Activity {
	private Activity activity;
    /**
     * Set by whichever route leaves first; the delayed runnables test it so a skip tap, a load
     * failure and the timer don't each open MainActivity.
     */
    private boolean hasJumped = false;

	private ImageView adImage;
    /**
     * Ad data loaded from preferences in onCreate; picName decides between the bundled logo and a
     * downloaded image, and picFrom and picId tell AppUtils.openScreen what to open.
     */
    private String picUrl;
    private String picId;
    private String picName;
    private String picFrom;
    private TextView skipView;

    PrefsStore prefs;
    @Override
	public void onCreate(Bundle savedInstanceState) {

        // The == test asks for storage permission only on API level 26 itself, not on later
        // levels, and does so before the layout is set.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
             if(AppUtils.needsStoragePermission(this)){
                AppUtils.requestStoragePermission(this);
            }
        }

		super.onCreate(savedInstanceState);
        setContentView(R.layout.logo);
	    activity = this;
        prefs = new PrefsStore(this);

	    Context appContext = getApplicationContext();
	    MainActivity.showLogo = false;
	    int version = 0;
        // The reported version is "MusicBox_debug_" plus versionCode, so versionCode 12 is
        // reported as "MusicBox_debug_12"; reports are delayed by 5000 ms.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        PackageInfo pi = null;
        try {
            pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {}
        version = pi.versionCode;
        strategy.setAppChannel("developer");
        strategy.setAppVersion("MusicBox_debug_"+version);
        strategy.setAppReportDelay(5000);
        /* 初始化Bugly SDK，参数分别为 上下文对象, appId, debug调试模式, 配置策略 */
        CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", false , strategy);


        skipView =(TextView)activity.findViewById(R.id.skip_value);
        adImage = (ImageView)findViewById(R.id.ad_image);
        picName = prefs.getString("picName");
        picUrl = prefs.getString("picUrl");
        picFrom = prefs.getString("picFrom");
        picId = prefs.getString("picId");
        // The ad is skipped when the URL is null, empty or "none", or when the source or id is
        // "none"; picFrom and picId are compared only after the URL tests pass.
        if(picUrl==null || picUrl.equals("") || picUrl.equals("none") || picFrom.equals("none") || picId.equals("none")){
            jumpToMain();
        }else{
            // Ad loading starts 500 ms after onCreate, on a Handler bound to the main thread's
            // looper.
            final Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAdImage();
                }
            }, 500);
        }

        // The skip label gets its listener here, but it is made visible only in onLoadingComplete;
        // a tap goes through jumpToMain, so it also waits 500 ms and respects hasJumped.
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToMain();
            }
        });

        // Folders are created only when external storage is mounted. Each path is the storage root
        // joined directly to a bare name, e.g. root "/x/" gives "/x/music", so the root needs a
        // trailing separator.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String saveFilePath = AppUtils.getStoragePath(this);
            File foder = new File(saveFilePath + "music");
            if (!foder.exists()) { //如果文件夹不存在，则创建新的的文件夹
                foder.mkdirs();
            }

            File ldxFoder = new File(saveFilePath+"logo");
            if(!ldxFoder.exists()){
                ldxFoder.mkdirs();
            }

            File tmpFoder = new File(saveFilePath+"tmp");
            if(!tmpFoder.exists()){
                tmpFoder.mkdirs();
            }

            File album = new File(saveFilePath + "album");
            if (!album.exists()) { //如果文件夹不存在，则创建新的的文件夹
                album.mkdirs();
            }

            File app = new File(saveFilePath + "app");
            if (!app.exists()) { //如果文件夹不存在，则创建新的的文件夹
                app.mkdirs();
            }

            // Copies the bundled appshare.jpg asset into the logo folder; the boolean returned by
            // copyAssetToFile is not checked.
            File localQrcode = new File(saveFilePath+"appshare2.jpg");
            if(!localQrcode.exists()){
                copyAssetToFile("appshare.jpg",saveFilePath+"logo/appshare2.jpg");
            }
        } else {
            // Without mounted storage the only way forward is a dialog whose button ends the
            // process with System.exit(0).
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getText(R.string.app_name))
                    .setMessage("应用需要SD卡，请插入SD卡后重试").setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    System.exit(0);
                }
            }).show();
        }
	}

    /**
     * Empty on purpose: the back key does nothing on the splash, so the screen can't be left
     * before one of the jumps.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    /**
     * Schedules the switch to MainActivity 500 ms later. The hasJumped test runs inside the
     * runnable, not when it is queued, so several queued calls still start MainActivity at most
     * once.
     */
    private void jumpToMain(){
        final Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!hasJumped){
                    hasJumped = true;
                    Intent intent = new Intent(activity, MainActivity.class);
                    startActivity(intent);
                    activity.finish();
                }
            }
        }, 500);
    }


    /**
     * A picName of "none" or "default.png" shows only the bundled logo drawable, without the skip
     * button, click handler or timer that a downloaded ad gets.
     */
    private void loadAdImage(){
        if(picName.equals("none") || picName.equals("default.png")){
            adImage.setImageResource(R.drawable.logo);
        }else{
            ImageLoader imageLoader = ImageLoader.getInstance();
            MusicApplication application = (MusicApplication) activity.getApplicationContext();
            DisplayImageOptions options = MusicApplication.buildDisplayImageOptions();
            // Downloads and shows the ad through the shared ImageLoader using the app-wide cache
            // options; only the failure and completion callbacks act.
            imageLoader.displayImage(picUrl, adImage, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // A failed download falls back to the delayed jump to MainActivity.
                    jumpToMain();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Opening the ad's target needs both source and id, so the skip button, click
                    // target and timer are set up only when both are present.
                    if(!picFrom.equals("none") && !picId.equals("none")) {
                        skipView.setVisibility(View.VISIBLE);
                        adImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A tap starts MainActivity first and then the ad's target. For
                                // source "W", a stored screen_redirect URL other than "none" is
                                // opened as a VIEW intent in a new task. With no redirect, and for
                                // every other source, AppUtils.openScreen opens the target.
                                Intent intent = new Intent(activity, MainActivity.class);
                                startActivity(intent);
                                if(picFrom.equals("W")){
                                    String redirectUrl = prefs.getString("screen_redirect");
                                    if(redirectUrl==null || redirectUrl.equals("none")) {
                                        AppUtils.openScreen(activity, picFrom, picId, null);
                                    }else{
                                        Uri uri = Uri.parse(redirectUrl);
                                        Intent intent2 = new Intent();
                                        intent2 = new Intent("android.intent.action.VIEW",uri);
                                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        activity.startActivity(intent2);
                                    }
                                }else {
                                    AppUtils.openScreen(activity, picFrom, picId, null);
                                }
                                // Setting hasJumped here makes the three-second timer a no-op
                                // after a tap.
                                hasJumped = true;
                                activity.finish();
                            }
                        });
                        startTimedJump();
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    /**
     * Closes a displayed ad after 3000 ms unless a tap or a skip has already set hasJumped. It
     * runs the check directly, without jumpToMain's extra 500 ms.
     */
    private void startTimedJump(){
        final Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!hasJumped) {
                    hasJumped = true;
                    Intent intent = new Intent(activity, MainActivity.class);
                    startActivity(intent);
                    activity.finish();
                }
            }
        }, 3000);
    }


    /**
     * Streams an asset into a local file in 1 KB chunks until read returns 0 or -1. It returns
     * true on success and false on any exception, such as a missing asset or an unwritable path.
     * The finally block closes whichever streams were opened, including after a partial copy.
     */
    public boolean copyAssetToFile(String assetName,String localFile) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = getAssets().open(assetName);
            os = new FileOutputStream(localFile);
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
            os.flush();
            os.close();
            is.close();
        }
        catch (Exception e) {
            return false;
        }
        finally {
            if (os != null) {
                try { os.close(); } catch (Exception ignored) {}
            }
            if (is != null) {
                try { is.close(); } catch (Exception ignored) {}
            }
        }
        return true;
    }

}
