/*
 * Sets up process-wide state when the app starts and exposes it through static fields and
 * getInstance. The static block registers default SmartRefreshLayout header and footer builders
 * before any instance exists, and attachBaseContext installs MultiDex. onCreate then records the
 * instance, loads DataSave, reads screen metrics, prepares the databases, starts the SDKs and sets
 * up file paths, in that order. The saved agreement value decides whether crash reporting and push
 * start, and whether Umeng fully initialises or only pre-initialises. regService starts the
 * background services when other code calls it.
 */
package cn.taldabex.music.ui.old.music;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import cn.taldabex.music.R;
import cn.taldabex.music.dao.AddressDao;
import cn.taldabex.music.dao.AppDatabase;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataBase;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.service.DownAppService;
import cn.taldabex.music.ui.old.service.MusicService;
import cn.taldabex.music.ui.old.service.OffService;
import cn.taldabex.music.ui.old.service.ScreenCloseReceiver;
import cn.taldabex.music.utils.FileUtils;
import cn.jiguang.api.JCoreInterface;
import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushCollectControl;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.io.IOException;

public class MusicApplication  extends Application {

	/**
	 * sWidth, sHeight and sDensity are filled by initScreen during onCreate and are zero until
	 * then.
	 */
	public static int sWidth; // 分辨率

	public static int sHeight; // 分辨率

	public static float sDensity;

	/**
	 * Set in onCreate before initSdk, which reads it; getDataSave fills it on first use if it is
	 * still null.
	 */
	private volatile DataSave datasave;

	private Transceiver transceiver;
	public AppProgressDialog appProgressDialog;
	/**
	 * Assigned first in onCreate, so getInstance returns null before onCreate runs.
	 */
	public static MusicApplication INSTANCE;
	public static AppDatabase appDatabase;
	public static AddressDao dao;
	public Transceiver getTransceiver(){
		// Creates the Transceiver on the first request and returns the same one afterwards.
		if(transceiver == null){
			transceiver = new Transceiver();
		}
	 return transceiver;
	}
	public DataSave getDataSave(){
			if(datasave == null){
				datasave = DataSave.getDataSave();
			}
			return datasave;
	}

	static {
		// 设置全局的Header构建器
		SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
			// The creator runs for each refresh layout and builds a header with the down-arrow
			// drawable and the while_bg color read from that layout's context.
			ClassicsHeader classicsHeader = new ClassicsHeader(context);
			ClassicsHeader classicsHeader1=classicsHeader.setArrowResource(R.drawable.arrow_down);
			classicsHeader1.setBackgroundColor(ContextCompat.getColor(context,R.color.while_bg));
			return classicsHeader1;
		});
		// 设置全局的页脚构建器
		SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
			// 指定为经典Footer
			return new ClassicsFooter(context).setDrawableSize(20);
		});
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install comes after super.attachBaseContext because it needs the attached base
		// context.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE=this;
		// Loaded before initSdk and initUmeng, which read agreement from it.
		datasave = DataSave.getDataSave();
		initScreen();
		initDb();
		initSdk();
		initSystem();
	}
	public void initUmeng(){
		String umengAppkey= Utils.getMetaValue(MusicApplication.this,"UMENG_APPKEY");
		String umengChannel=Utils.getMetaValue(MusicApplication.this,"UMENG_CHANNEL");
		int agreement = datasave.Load_Int("agreement");
		// Only an agreement value of 1 registers the share platform keys and calls
		// UMConfigure.init; any other value takes preInit.
		if (agreement == 1) {
			PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
			PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");	
			PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com");
			UMConfigure.init(this, umengAppkey, umengChannel, UMConfigure.DEVICE_TYPE_PHONE, "");
		} else {
			UMConfigure.preInit(this,umengAppkey, umengChannel);
		}
	}
	private void initBugly(){
		String channel ="myapp";
		final com.tencent.bugly.crashreport.CrashReport.UserStrategy strategy = new com.tencent.bugly.crashreport.CrashReport.UserStrategy(getApplicationContext());
		DataSave dataSave = DataSave.getDataSave();
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			dataSave.Save_Int(0, "versionCode");
			dataSave.Save_String("none", "userId");
			dataSave.Save_String("none", "channelId");
		}
		// Falls back to 1 when package info cannot be read.
		int currentVersion = 1;
		if (packageInfo!=null){
			currentVersion = packageInfo.versionCode;
		}
		strategy.setAppChannel(channel);
		// The label joins a fixed prefix and versionCode; for example, versionCode 12 gives
		// MusicBox_debug_12.
		strategy.setAppVersion("MusicBox_debug_"+currentVersion);
		strategy.setAppReportDelay(5000L);
		com.tencent.bugly.crashreport.CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		
		// When the stored versionCode differs from the current one, it is updated and the stored
		// push ids are reset to none, so initJPush, which runs next, fetches fresh ones. For
		// example, an upgrade from 11 to 12 stores 12 and resets userId and channelId. After a
		// failed package lookup, 0 is stored, then 1 differs from it and replaces it.
		int oldVersion = dataSave.Load_Int("versionCode");
		if (currentVersion != oldVersion) {
			dataSave.Save_Int(currentVersion, "versionCode");
			dataSave.Save_String("none", "userId");
			dataSave.Save_String("none", "channelId");
		}
	}

	/**
	 * 推送方法
	 */
	private void initJPush() {
		DataSave dataSave = DataSave.getDataSave();
		// Smart push, location, wake-up, terminate and device data collection are all switched off
		// before JPushInterface.init, so the SDK starts with them off.
		JPushInterface.setDebugMode(false);
		//关闭智能推送
		JPushInterface.setSmartPushEnable(this,false);
		JPushInterface.setLbsEnable(this, false);
		//关闭自启动
		JCollectionAuth.enableAutoWakeup(this, false);
		//关闭唤醒
		JCoreInterface.setWakeEnable(this, false);
		// 终止推送
		JCollectionAuth.enableAppTerminate(this,false);
		   //关闭SDK的收集功能
		   JPushCollectControl.Builder builder =new JPushCollectControl.Builder();
		   builder.imei(false);
		   builder.mac(false);
		   builder.imsi(false);
		   builder.ssid(false);
		   builder.bssid(false);
		   builder.wifi(false);
		   builder.cell(false);
		   JPushCollectControl jPushCollectControl = builder.build();
		   JPushInterface.setCollectControl(this, jPushCollectControl);
		JPushInterface.init(MusicApplication.this);
		// Asks for ids only when no usable userId is stored (null, none or blank). Both the
		// registration id and the udid must be non-blank to be saved; otherwise the next launch
		// tries again.
		if(dataSave.Load_String("userId")==null || dataSave.Load_String("userId").equals("none") || dataSave.Load_String("userId").equals("")){
			String registrationId = JPushInterface.getRegistrationID(MusicApplication.this);
			String udid = JPushInterface.getUdid(this);
			if (registrationId != null && udid != null && !registrationId.equals("") && !udid.equals("")) {
				dataSave.Save_String(registrationId, "userId");
				dataSave.Save_String(udid, "channelId");
			}
		}
	}
	private void initDb(){
		Context context =getApplicationContext();
		   try {
				// A createDataBase failure is only printed, and Room setup still goes ahead.
				new DataBase().createDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
		// Room opens address.db, seeding it from the bundled territory.db asset when the file does
		// not exist yet, and permits queries on the main thread; only the DAO is kept, in the
		// static dao field.
		RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context, AppDatabase.class, "address.db");
		AppDatabase appDatabase = builder
		.allowMainThreadQueries()     //room默认不允许在主线程中读取，此处允许。
		.createFromAsset("territory.db")   //导入外部数据库
		.build();
		dao = appDatabase.addressDao();
	}
	public void initSystem(){
		// FileUtils.init runs only when external storage is mounted and is skipped otherwise.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){	
			// init file path
			FileUtils.init(MusicApplication.this.getApplicationContext());
		}
	}
	
	public void regService(){		
		// Each start has its own try, so a failure is reported and the other services still start.
		try {
			Intent intent = new Intent();
			intent.setClass(this, MusicService.class);
			// On API 26 and later it uses startForegroundService, which obliges MusicService to
			// enter the foreground soon after it starts.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				//8.0开启前台服务
				startForegroundService(intent);
			}else {
				startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent1 = new Intent();
		intent1.setClass(this, OffService.class);
		startServiceSafely(intent1);

		Intent intent2 = new Intent();
		intent2.setClass(this, DownAppService.class);
		startServiceSafely(intent2);
		// ScreenCloseReceiver is started through startService like the services, so any failure is
		// printed by startServiceSafely.
		startServiceSafely(new Intent(this, ScreenCloseReceiver.class));
	}
	/**
	 * Wraps startService so that any exception is printed and the caller carries on.
	 */
	private void startServiceSafely(Intent intent) {
		try {
			startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private Notification getNotification(){
		// The PendingIntent opens MainActivity when the notification is tapped, and
		// FLAG_UPDATE_CURRENT replaces the extras of a matching earlier intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder nb = new NotificationCompat.Builder(this, "")
				.setContentTitle("服务运行于前台")
				.setContentText("service被设为前台进程") //信息
				.setTicker("service正在后台运行...")//信息抖动
				.setPriority(Notification.PRIORITY_MAX)
				.setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_ALL)//声音、闪光等向方式修饰type
				.setContentIntent(pendingIntent);
		Notification notification1 = nb.build();
		// Assigning rather than OR-ing replaces every flag that build set with auto-cancel alone.
		notification1.flags = Notification.FLAG_AUTO_CANCEL;
		return notification1;
	}
	private void initScreen() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		sDensity = dm.density;
		sWidth = dm.widthPixels;
		sHeight = dm.heightPixels;
	}
	public void initSdk(){
		int agreement = datasave.Load_Int("agreement");
		// Crash reporting and push start only when agreement is 1; initUmeng is always called and
		// makes its own choice from the same value.
		if (agreement == 1) {
			initBugly();
			initJPush();
		}
		initUmeng();
	}

	public static MusicApplication getInstance() {
		return INSTANCE;
	}

}
