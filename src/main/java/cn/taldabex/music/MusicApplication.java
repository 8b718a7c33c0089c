/*
 * Application class that sets up the process. attachBaseContext records the instance and installs
 * multidex. onCreate then reads screen metrics into static fields, starts crash reporting, resets
 * the stored push ids after a version change, registers with the push service and the analytics
 * and share SDKs, and last starts the background services and configures the shared ImageLoader.
 * Other code reaches the app through getInstance and gets one lazily built PrefsStore and one
 * ApiClient from getPrefs and getNetClient. buildDisplayImageOptions supplies the cache options
 * that serve as the loader default.
 */
package cn.taldabex.music;

import common.lib.storage.local.prefs.PrefsStore;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.multidex.MultiDex;

import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.service.DownAppService;
import cn.taldabex.service.LocationGPSService;
import cn.taldabex.service.MusicService;
import cn.taldabex.service.OffService;
import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.io.File;

public class MusicApplication extends Application {
    /**
     * Assigned in attachBaseContext, so in a running process getInstance returns the
     * framework-created object; volatile keeps the double-checked read consistent across threads.
     */
    private static volatile MusicApplication instance = null;

    private static final Object lock = new Object();
    /**
     * Set once in onCreate from the resources' display metrics and read statically elsewhere.
     */
    public static float screenDensity;
    public static int screenWidth;

    //应用级缓存
    private ApiClient netClient;
    private volatile PrefsStore prefs;

	/**
	 * Double-checked locking on lock: the synchronized block is entered only while instance is
	 * still null.
	 */
	public static MusicApplication getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MusicApplication();
                }
            }
        }
		return instance;
	}


    private void readDisplayMetrics() {
        DisplayMetrics localDisplayMetrics = null;
        localDisplayMetrics = new DisplayMetrics();
        // getDisplayMetrics replaces the object built just above, so the values come from the
        // resources' own metrics.
        localDisplayMetrics = getResources().getDisplayMetrics();

        screenDensity = localDisplayMetrics.density;
        screenWidth = localDisplayMetrics.widthPixels;
        int screenHeight = localDisplayMetrics.heightPixels;
    }



    private void initAppServices(){
        startBackgroundServices();
        initImageLoader(this.getApplicationContext());
    }

    /**
     * Builds the PrefsStore from the first caller's Context and returns that same object on later
     * calls.
     */
    public PrefsStore getPrefs(Context context){
        if(prefs == null){
            prefs = new PrefsStore(context);
        }
        return this.prefs;
    }

    public ApiClient getNetClient(Context context){
        if(netClient == null){
            netClient = new ApiClient(context);
        }
        return this.netClient;
    }

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate. MultiDex.install must happen this early so classes in secondary
		// dex files can be loaded once onCreate starts using them.
		instance = this;
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		readDisplayMetrics();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // This local PrefsStore hides the prefs field, so the field stays null until getPrefs is
        // first called.
        PrefsStore prefs = new PrefsStore(this);
		try {
			int versionCode = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode;
			// When the installed versionCode differs from the stored one, e.g. stored 11 and
			// installed 12, the new code is saved and userId and channelId are reset to "none",
			// which makes the push block below fetch them again. putInt and putString take the
			// value first and the key second.
			if (versionCode != prefs.getInt("versionCode")) {
				prefs.putInt(versionCode, "versionCode");
				prefs.putString("none", "userId");
                prefs.putString("none", "channelId");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, versionCode is stored as 0 and both ids are reset the
			// same way.
			prefs.putInt(0, "versionCode");
			prefs.putString("none", "userId");
            prefs.putString("none", "channelId");
		}

        /*极光推送配置 开始*/
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        //在这里判断userId
        if(prefs.getString("userId")==null || prefs.getString("userId").equals("none") || prefs.getString("userId").equals("")){
            String userId = JPushInterface.getRegistrationID(this);
            String channelId = JPushInterface.getUdid(this);
            if(userId!=null && channelId!=null && !userId.equals("") && !channelId.equals("")){
                prefs.putString(userId, "userId");
                prefs.putString(channelId,"channelId");
            }
        }
        /*极光推送配置 结束*/


         /*友盟配置信息 开始*/

        String appKey = AppUtils.getMetaData(this, "UMENG_APPKEY");
        String channel = AppUtils.getMetaData(this, "UMENG_CHANNEL");

        // Initialises the analytics SDK for a phone device and registers the share platforms'
        // credentials before the share API is obtained.
        UMConfigure.init(this, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY","YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com");
        UMShareAPI umAPI = UMShareAPI.get(this);

        /*友盟配置信息 结束*/

        initAppServices();
    }



    /**
     * Caches in both memory and disk and decodes to ARGB_8888 at 4 bytes per pixel, so a 1080×1920
     * image takes about 8.3 MB once decoded.
     */
    public static DisplayImageOptions buildDisplayImageOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        return options;
    }

    /**
     * Each start is wrapped so that one failure doesn't stop the rest. From API 26 the music
     * service is started with startForegroundService. The other three go through
     * startServiceSafely, which logs its own failure and lets the next one run.
     */
    public void startBackgroundServices() {
        try {
            Intent music = new Intent();
            music.setClass(MusicApplication.this, MusicService.class);

            //适配8.0服务启动方式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.startForegroundService(music);
            } else {
                MusicApplication.this.startService(music);
            }
        } catch (Exception e) {
            Log.w("MusicApplication", "Could not start " + MusicService.class.getName(), e);
        }
        try {
            Intent off = new Intent();
            off.setClass(MusicApplication.this, OffService.class);
            startServiceSafely(off);

            Intent down = new Intent();
            down.setClass(MusicApplication.this, DownAppService.class);
            startServiceSafely(down);


            Intent location = new Intent();
            location.setClass(MusicApplication.this, LocationGPSService.class);
            startServiceSafely(location);

        } catch (Exception e) {
            Log.w("MusicApplication", "Could not start background services", e);
        }
    }

    /**
     * Starts one service and logs its component name if startService throws.
     */
    private void startServiceSafely(Intent intent) {
        try {
            MusicApplication.this.startService(intent);
        } catch (Exception e) {
            Log.w("MusicApplication", "Could not start " + intent.getComponent(), e);
        }
    }

    /**
     * The disk cache lives in the storage root's album folder, which LogoActvity also creates.
     * Loader threads run two steps below normal priority, and LIFO order loads the newest request
     * first.
     */
    public void initImageLoader(Context context) {
        String saveFilePath = AppUtils.getStoragePath(this);
        File cacheDir = new File(saveFilePath + "album");
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(buildDisplayImageOptions())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSizePercentage(80)
                .diskCacheSize(100 * 1024 * 1024) // 100 Mb
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .diskCacheFileCount(3000)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // The loader must be initialised before any displayImage call; this runs from onCreate,
        // before any activity starts.
        ImageLoader.getInstance().init(config);
    }
}
