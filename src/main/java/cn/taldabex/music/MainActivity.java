/*
 * Runs the app's main screen: a five-page ViewPager of fragments, a bottom bar with four tabs, a
 * SlideMenu whose item list is built from flags kept in PrefsStore, and a spinning icon that
 * follows playback broadcasts. onCreate builds the fragments and tabs and then calls setup(),
 * which launches the guide or logo screen, wires the menu, registers the receivers and starts the
 * AsyncTasks that talk to the API through ApiClient. AppConfigTask saves server flags into
 * PrefsStore and rebuilds menuItems, which MenuAdapter and handleMenuClick both read by position.
 * Static fields such as instance, slideMenu and the fragments expose this activity's state to
 * other classes.
 */
package cn.taldabex.music;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.customview.ConfirmDialog;
import cn.taldabex.customview.GuideDialog;
import cn.taldabex.customview.IconTextView;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.frame.SlideMenu;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.net.ApiRequestTask;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.UpdateChecker;
import cn.taldabex.music.Adv.AdvActivity;
import cn.taldabex.music.Guide.GuideAnimActivity;
import cn.taldabex.music.More.MoreAPPActivity;
import cn.taldabex.music.More.MoreSearchActivity;
import cn.taldabex.music.More.MoreYJTXActivity;
import cn.taldabex.music.More.SettingActivityAbout;
import cn.taldabex.music.More.SettingActivityYsfw;
import cn.taldabex.music.User.UserLoginActivity;
import cn.taldabex.music.User.UserSystemMsgListActivity;
import cn.taldabex.music.index.BBSNewIndexFragment;
import cn.taldabex.music.index.HomeFragment;
import cn.taldabex.music.index.IndexHomeFragment;
import cn.taldabex.music.index.IndexListFragment;
import cn.taldabex.music.index.MusicIndexConfig;
import cn.taldabex.music.index.NewMainActivity;
import cn.taldabex.music.weixin.WeiXinActivity;
import cn.taldabex.service.DownAppService;
import cn.taldabex.service.MusicService;
import cn.jpush.android.api.JPushInterface;
import app.base.data.prefs.store.PrefsStore;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the slide-menu handle and ApiRequestTask.ResponseListener so that
 * the message-count request sent by fetchMessages calls back into onResponse.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, ApiRequestTask.ResponseListener {
	/**
	 * Set in onCreate and read by the receivers, the AsyncTasks, onBackPressed and the dialogs, so
	 * those paths need onCreate to have run first.
	 */
	public static MainActivity instance = null;
	
	private ProvinceReceiver provinceReceiver;
	private PlaybackReceiver playbackReceiver;
	/**
	 * Assigned in setup(); onBackPressed, onClick and the pager listener all dereference it, so
	 * they depend on setup() having finished.
	 */
	public static SlideMenu slideMenu;
	private ListView menuList;
	/**
	 * Stores the position of the last tapped menu row just before the adapter is invalidated.
	 */
	public int selectedMenuIndex;
	private MenuAdapter menuAdapter;
	private FragmentActivity activity;
	public View mineLayout;
	public RelativeLayout bottomBar;
	public ViewPager viewPager;
	private MainPagerAdapter pagerAdapter;
	
	/**
	 * Four tabs for five pager pages: page 1 has no tab of its own, and selectTab highlights the
	 * home tab for it.
	 */
	private IconTextView homeTab, communityTab, toolsTab, myTab;
	public static IndexListFragment myFragment;
	public static MusicIndexConfig toolsFragment;
	public static BBSNewIndexFragment bbsFragment; 

	public static IndexHomeFragment playlistFragment;
	public static HomeFragment homeFragment;  
	
	private PrefsStore prefs;
	
    /**
     * Row labels for the slide menu, where an empty or null entry is drawn as a separator. The
     * same index is used by MenuAdapter.getView and by handleMenuClick, so both always read the
     * current array.
     */
    private String[] menuItems;
    private ImageView searchButton;
    
    /**
     * When true, and the guide has already been finished (pref "guide" equals 2), setup() opens
     * LogoActvity.
     */
    public static boolean showLogo=true;
	private Intent logoIntent;
	private RotateAnimation rotateAnimation;
	private ImageView refreshIcon;
	private RelativeLayout guideLayout;
	private RelativeLayout guideBbsLayout;
	private String screenFrom;
	/**
	 * Copy of pref "guide2"; any value other than 1 makes setup() show a GuideDialog.
	 */
	private int guide2State;
	private String screenArtId;
	private String picUrl;
	private String picName;
	private View loadingView;

	/**
	 * With instance set, a closed menu is opened and execution goes on to the exit dialog, while
	 * an open menu is closed and the method returns without showing the dialog.
	 */
	@Override
	public void onBackPressed(){ 
		if(instance!=null) {
			if(slideMenu.isMenuClosed()){
				slideMenu.openMenu();
			}else{
				slideMenu.closeMenu();
				return;
			}
		} 
		
		// Three choices: minimize sends a HOME intent and leaves the process running, exit stops
		// MusicService if it is running and then kills the process, and cancel does nothing.
		new ConfirmDialog(activity, "是否退出?", "最小化", "退出", "取消",new ConfirmDialog.ConfirmDialogListener() {
			
			@Override
			public void onMinimize() {

				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
				
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onExit() {
				// MusicService.instance is null when the service is not running, so stopSelf is
				// called only on a live service.
				Service service = MusicService.instance;
				if(service != null) {
					service.stopSelf();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		}).show();
	
	}
	/**
	 * Has the public void (View) signature that an XML onClick attribute needs, and opens
	 * NewMainActivity.
	 */
	public void ceshi(View v){
		startActivity(new Intent(this,NewMainActivity.class));
	}
	/**
	 * setup() registers this activity as the listener for the slide_handler view, so only that id
	 * is handled here and each tap toggles the menu.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.slide_handler) {
			if(slideMenu.isMenuClosed()) {
				slideMenu.openMenu();
			} else {
				slideMenu.closeMenu();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppUtils.setStatusBarMode(this,0);
		// Build.VERSION.SDK is the API level as a string, so the prompt is skipped up to KitKat
		// (19). Request code 100 is storage (with location) and 101 is location alone; only 100 is handled in
		// onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)  
                != PackageManager.PERMISSION_GRANTED && Integer.valueOf(Build.VERSION.SDK) > android.os.Build.VERSION_CODES.KITKAT) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
		} else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)  
                != PackageManager.PERMISSION_GRANTED && Integer.valueOf(Build.VERSION.SDK) > android.os.Build.VERSION_CODES.KITKAT) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
		}
		// Both fields must be set before setup() runs, because setup() passes instance as the
		// click listener and to dialogs.
		activity = this;
		instance = this;
		
		// New fragment objects are made on every onCreate and kept in static fields.
		// MainPagerAdapter returns these same objects, and selectTab and
		// onRequestPermissionsResult call methods on them directly.
		homeFragment=new HomeFragment();
		playlistFragment = new IndexHomeFragment();
		bbsFragment = new BBSNewIndexFragment();
		toolsFragment = new MusicIndexConfig();
		myFragment = new IndexListFragment();
		homeTab = (IconTextView) findViewById(R.id.home_home);
		communityTab = (IconTextView) findViewById(R.id.home_community);
		toolsTab = (IconTextView) findViewById(R.id.home_tools);
		myTab = (IconTextView) findViewById(R.id.home_my);
		bottomBar = (RelativeLayout) findViewById(R.id.bottombar);
		
		// The starting tab state matches page 0: home is highlighted with its "on" icon and the
		// other three tabs show their plain icons.
		homeTab.setImageResource(R.drawable.iconfont_home_on);
		homeTab.setText("首页");
		homeTab.highlight();
		communityTab.setImageResource(R.drawable.iconfont_home_community);
		communityTab.setText("社区");
		toolsTab.setImageResource(R.drawable.iconfont_home_tools);
		toolsTab.setText("工具");
		myTab.setImageResource(R.drawable.iconfont_home_my);
		myTab.setText("我的");
		
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		// With five pages, a limit of 5 means no page ever falls outside the limit, so the pager
		// never tears down a page the user has visited.
		viewPager.setOffscreenPageLimit(5);
		viewPager.setAdapter(pagerAdapter);
		// Tracks whether the current scroll began with a finger drag: DRAGGING sets the flag and
		// SETTLING clears it.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			int settledPosition;
			boolean dragging;

		    @Override
		    public void onPageScrollStateChanged(int state) {
		      switch (state) {
		        case ViewPager.SCROLL_STATE_IDLE:
		          // A drag that reaches IDLE without passing through SETTLING keeps dragging true,
		          // and if the last settled page is 0 the slide menu opens, letting an edge drag
		          // on the first page reveal the menu.
		          if (dragging && settledPosition == 0) {
		        	  slideMenu.openMenu();
		          }
		          break;
		        case ViewPager.SCROLL_STATE_DRAGGING:
		          dragging = true;
		          break;        
		        case ViewPager.SCROLL_STATE_SETTLING:
		          dragging = false;
		          break;
		      }
		    }
		    
		    @Override
		    public void onPageSelected(final int position) {
				if(dragging) {
					settledPosition = position;
					selectTab(position);
				} else {
					if (!slideMenu.isMenuClosed()) {
						slideMenu.closeMenu();
						viewPager.setCurrentItem(0);
					} else {
						settledPosition = position;
						selectTab(position);
					}
				}
		    }
		});

		// Each tab calls selectTab before setCurrentItem, so the tab styling is applied even when
		// the pager is already on that page and fires no selection.
		homeTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(0);
				viewPager.setCurrentItem(0);
			}

		});
		communityTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(2);
				viewPager.setCurrentItem(2);
			}

		});
		toolsTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(3);
				viewPager.setCurrentItem(3);
			}

		});
		myTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(4);
				viewPager.setCurrentItem(4);
			}

		});
		
		// Runs after the tabs and pager exist, because setup() can trigger clicks and animations
		// that reach those views.
		setup();
		AppUtils.setTitleBarMode(activity,0);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	@Override
	public void onDestroy() {
		// the receiver is already unregistered and cleared in onPause
		if(provinceReceiver != null) {
			unregisterReceiver(provinceReceiver);
		}
		// Ties the lifetime of DownAppService to this activity: the service is stopped whenever
		// the activity is destroyed.
		instance.stopService(new Intent(instance, DownAppService.class));
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unregisters both receivers and nulls the fields, so registerReceivers in onResume
		// creates and registers fresh ones.
		unregisterReceivers();
		
		JPushInterface.onPause(instance);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// When storage is granted, the home, playlist and tools fragments reload. On denial the
		// request is repeated while the permission is still missing and may still be asked for.
		switch (requestCode) {
		case 100:{
			// Index 0 is WRITE_EXTERNAL_STORAGE, the first entry of request 100, so only storage
			// decides the reload; the location result is ignored.
			if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				homeFragment.reload();
				playlistFragment.onRefresh();
				toolsFragment.onRefresh();
			} else {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)  
				        != PackageManager.PERMISSION_GRANTED && Integer.valueOf(Build.VERSION.SDK) > android.os.Build.VERSION_CODES.KITKAT
				        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// The repeated request asks for storage alone under the same code 100, so its
					// result comes back through this same case.
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
				}
			}
		}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Needed on every resume because onPause unregistered both receivers; the null checks stop
		// a second registration when setup() has already done it.
		registerReceivers();
		// Refreshes the unread-message badge each time the screen comes back.
		fetchMessages();
		JPushInterface.onResume(instance);
	}
	  /**
	   * Finds mineLayout and refreshIcon, which selectTab cases 3 and 4 and the rotate-animation
	   * methods use.
	   */
	  private void  initViews(){

		  mineLayout = (View) findViewById(R.id.mine_layout);
		  refreshIcon = (ImageView) findViewById(R.id.activity_main_logo_icon);
	  }
	/**
	 * Runs only for a logged-in user. It builds a multipart body from four stored strings; an
	 * exception while adding parts is swallowed, so the request is still sent with whatever parts
	 * were added before the failure.
	 */
	private void fetchMessages() {
		if(AppUtils.isLoggedIn(activity)) {
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			try {
				PrefsStore prefs = new PrefsStore(activity);
				String uid = prefs.getString("uid");
				String sid = prefs.getString("sid");
				String code = prefs.getString("code");
				String btime = prefs.getString("btime");
				entity.addPart("userid", new StringBody(uid));
				entity.addPart("sid", new StringBody(sid));
				entity.addPart("code", new StringBody(code));
				entity.addPart("btime", new StringBody(btime));
				entity.addPart("sid", new StringBody(sid));
			} catch(Exception e) {}
			
			// Tag 123 is the value onResponse checks to recognise this reply.
			ApiRequestTask task = new ApiRequestTask(activity, "GetMyMessages", entity, 123);
			task.setListener(this);
			task.execute();
		}
	}
	
	/**
	 * Order matters: the views and prefs come first, then the guide or logo screen, then the slide
	 * menu, receivers, animation and network tasks. Each later step uses fields set by an earlier
	 * one.
	 */
	private void setup() {
		
		// True when the activity was started from login, in which case the my_chase_begin view is
		// clicked near the end of setup().
		boolean isfromlogin = getIntent().getBooleanExtra("isfromlogin", false);
		AppUtils.init(this);
		initViews();
		prefs=new PrefsStore(this);
		// isPush is reset to 0 on every launch, so syncUserData below sends the identity request
		// once userId is set; IdentityTask sets it back to 1 when it finishes.
		prefs.putInt(0, "isPush");
		//安装后第一次启动 引导页
		if(prefs.getInt("guide")!=2){
			// Any stored "guide" value other than 2, including a missing one, opens
			// GuideAnimActivity; the logo screen is shown only when guide equals 2.
			Intent intent=new Intent();
			intent.setClass(this, GuideAnimActivity.class);
			startActivity(intent);
		}else{
			if(showLogo){
				logoIntent=new Intent(this,LogoActvity.class);
				startActivity(logoIntent);
			}
		}
		guideLayout=(RelativeLayout)activity.findViewById(R.id.MainGuideLayout);
		guideBbsLayout=(RelativeLayout)activity.findViewById(R.id.MainGuideBbsLayout);
		// The GuideDialog keeps appearing on each launch until "guide2" is stored as 1, which the
		// MainGuideBbsLayoutImage click listener below does.
		guide2State=prefs.getInt("guide2");
        if(guide2State!=1){
        	new GuideDialog(activity).show();
		}
        //防止盗版的
        PackageInfo pi=null;
        // Reads this app's own PackageInfo so that its packageName can be compared with the
        // expected value below.
        try {
        	PackageManager pm=getPackageManager();
        	pi=pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // A package name other than cn.taldabex.music shows a message dialog whose two buttons
        // both open the download page and exit.
        if(!pi.packageName.equals("cn.taldabex.music")){
        	// The dialog layout supplies the ok and cancel buttons, which are looked up by id
        	// right after it is shown.
        	final View mlLayout = AppUtils.showMessageDialog(MainActivity.instance, "系统提示", "应用为仿冒，请下载正版!", false);
        	Button downBtn=(Button)mlLayout.findViewById(R.id.loding_dialog_fragment_button_ok);
            downBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
					Uri uri = Uri.parse("http://3g.music-app.example/yinyue/soft/"); 
					Intent openlink = new Intent(Intent.ACTION_VIEW, uri); 
					startActivity(openlink);
					System.exit(0);
					AppUtils.hideMessageDialog(MainActivity.instance, mlLayout);
               }
            });
            Button cancleBtn=(Button)mlLayout.findViewById(R.id.loding_dialog_fragment_button_cancel);
	        cancleBtn.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v)
	            {
	            	Uri uri = Uri.parse("http://3g.music-app.example/yinyue/soft/"); 
					Intent openlink = new Intent(Intent.ACTION_VIEW, uri); 
					startActivity(openlink);
					System.exit(0);
					AppUtils.hideMessageDialog(MainActivity.instance, mlLayout);
	           }
	        });
        }
		// Tapping this image hides guideLayout and stores guide2 = 1, which stops the GuideDialog
		// on later launches.
		ImageView logo = (ImageView)activity.findViewById(R.id.MainGuideBbsLayoutImage);
		logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				guideLayout.setVisibility(View.GONE);
				prefs.putInt(1, "guide2");
			}
		});
        // Tapping this image hides guideBbsLayout and stores guideBBS = 1.
        ImageView logo2 = (ImageView)activity.findViewById(R.id.MainGuideBbsImage);
		logo2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				guideBbsLayout.setVisibility(View.GONE);
				prefs.putInt(1, "guideBBS");
			}
		});
		initLoadingView();
		// From this point onBackPressed, onClick and the pager listener can use slideMenu.
		slideMenu = (SlideMenu) findViewById(R.id.slide_menu);
		ImageView handle = (ImageView) findViewById(R.id.slide_handler);
		searchButton = (ImageView) findViewById(R.id.search_button);
		// The search button passes CODE 1 to MoreSearchActivity; the search menu row opens the
		// same activity without that extra.
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("CODE", 1);
				intent.setClass(activity, MoreSearchActivity.class);
				activity.startActivity(intent);
			}
		});
		handle.setOnClickListener(instance);
		AppUtils.setTopTitle(instance,"首页");
		// Default list of nine labels, with "" as a separator row. adjustMenuItems then removes or
		// inserts entries using flags stored by an earlier AppConfigTask run.
		menuItems = new String[] {"搜索","系统消息","月嫂服务","分享好友","给个好评吧","应用推荐","","宝宝地带微信","关于我们"};
				
		adjustMenuItems();
		initMenuList();
		// Sends the profile update and, when needed, the identity request, both in the background.
		syncUserData();
		if(isfromlogin) {
			findViewById(R.id.my_chase_begin).performClick();
		}
		// The second call site alongside onResume; the null checks inside keep each receiver
		// registered only once.
		registerReceivers();
		// The animation has to exist before startRotateAnimation, which does nothing while
		// rotateAnimation is null; it starts here only if the service is already playing.
		createRotateAnimation();
		MusicService service = MusicService.instance;
		if(service != null && service.playing) {
			startRotateAnimation();
		}
		
		//音频新分类
		new MusicTopicCategoryTask().execute("");
		
		//检测更新
		if(AppUtils.isNetworkAvailable(MainActivity.this)) {
			// With a network connection, the config request runs and the update checker is
			// started; without one, only a toast is shown and no config is fetched on this launch.
			fetchAppConfig();
			UpdateChecker checker = new UpdateChecker(MainActivity.this);
			checker.check();
		} else {
			AppUtils.showToast(MainActivity.this, "无法访问网络，请检查wifi或移动数据是否打开");
		}
		
	}
	/**
	 * Example with the nine default labels: yuesao 0 drops "月嫂服务" (8 left), viewapp 0 drops "应用推荐"
	 * (7 left). Each removal builds an array one shorter, so the removed label must appear exactly
	 * once, as it does in the starting array.
	 */
	private void adjustMenuItems() {
		int yuesao = prefs.getInt("yuesao");
		prefs.getInt("400view");
		prefs.getInt("viewibox");
		int viewapp = prefs.getInt("viewapp");
		int viewpage = prefs.getInt("viewpage");
		int pageid = prefs.getInt("pageid");
		String pagefrom = prefs.getString("pagefrom");
		String pagename = prefs.getString("pagename");
		if(yuesao == 0) {
			String menuItems[] = new String[this.menuItems.length - 1];
			int i = 0;
			int j = 0;
			while(i < this.menuItems.length) {
				if(!this.menuItems[i].equals("月嫂服务"))
					menuItems[j++] = this.menuItems[i];
				i++;
			}
			this.menuItems = menuItems;
		}
		if(viewapp == 0) {
			String menuItems[] = new String[this.menuItems.length - 1];
			int i = 0;
			int j = 0;
			while(i < this.menuItems.length) {
				if(!this.menuItems[i].equals("应用推荐"))
					menuItems[j++] = this.menuItems[i];
				i++;
			}
			this.menuItems = menuItems;
		}
		// Insertion puts pagename just before "月嫂服务" in an array one longer. If "月嫂服务" was removed
		// above, nothing is inserted and the last slot stays null, which getView draws as a
		// separator and handleMenuClick ignores.
		if(viewpage == 1) {
			// Insertion is skipped when pageid is 0 or pagefrom is "none".
			if(pageid == 0 || pagefrom.equals("none"))
				return;
			String menuItems[] = new String[this.menuItems.length + 1];
			int i = 0;
			int j = 0;
			while(i < this.menuItems.length) {
				if(this.menuItems[i].equals("月嫂服务")) {
					menuItems[j++] = pagename;
				}
				menuItems[j++] = this.menuItems[i];
				i++;
			}
			this.menuItems = menuItems;
		}
	}
	/**
	 * Clearing only happens once the animation exists, so it is a no-op before
	 * createRotateAnimation has run.
	 */
	public void stopRotateAnimation(){
		if(rotateAnimation != null){
			refreshIcon.clearAnimation();
		}
	}
	/**
	 * 特殊列表处理过程：初始化菜单内容
	 */
	public void initMenuList() {
		// Tapping a row stores the index, invalidates the adapter so every row is redrawn, and
		// then dispatches the action by the row's label.
		menuList = (ListView)slideMenu.findViewById(R.id.menu_list);
		menuAdapter = new MenuAdapter(activity, menuList);
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedMenuIndex=position;
				menuAdapter.notifyDataSetInvalidated();
				handleMenuClick(position);
				
			}
		});
	}
	/**
	 * Both receivers listen for the same action string and each reads the "msg" extra. They react
	 * to different msg values, so one broadcast action carries both playback and province events.
	 */
	public void registerReceivers() {
		if(provinceReceiver == null) {
			//地区的选择
			provinceReceiver = new ProvinceReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.taldabex.music");
			instance.registerReceiver(provinceReceiver, filter);
		}
		if(playbackReceiver == null) {
			//播放条播放状态接收器 来控制菜单栏中的音频播放图标的特性
			playbackReceiver = new PlaybackReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.taldabex.music");
			registerReceiver(playbackReceiver, filter);
		}
	}
	/**
	 * The identity request goes out only while isPush is 0 and a userId is stored; LastUpdateTask
	 * is sent every time.
	 */
	public void syncUserData() {
		PrefsStore prefs = new PrefsStore(instance);
		int isPush=prefs.getInt("isPush");
		if(isPush == 0 && !prefs.getString("userId").equals("none")){
			new IdentityTask().execute("");
		}
		new LastUpdateTask().execute("");
	}
	
	public void unregisterReceivers() {
		if(provinceReceiver != null) {
			unregisterReceiver(provinceReceiver);
			provinceReceiver = null;
		}
		if(playbackReceiver != null) {
			unregisterReceiver(playbackReceiver);
			playbackReceiver = null;
		}
	}

	/**
	 * Every case resets all four tab icons and colours, so the outcome does not depend on which
	 * tab was selected before. Several cases also trigger a lazy load of their fragment when it
	 * has not loaded or is not already refreshing.
	 */
	public void selectTab(int position) {
		// Positions outside 0 to 4 match no case and leave the bar unchanged.
		switch(position) {
		case 0:
			AppUtils.setTitleBarMode(activity,0);
			bottomBar.setVisibility(View.VISIBLE);
			homeTab.setImageResource(R.drawable.iconfont_home_on);
			homeTab.highlight();
			communityTab.setImageResource(R.drawable.iconfont_home_community);
			communityTab.setTextColor(0xff6e6e6e);
			toolsTab.setImageResource(R.drawable.iconfont_home_tools);
			toolsTab.setTextColor(0xff6e6e6e);
			myTab.setImageResource(R.drawable.iconfont_home_my);
			myTab.setTextColor(0xff6e6e6e);
			break;
		case 1:
			AppUtils.setTitleBarMode(activity,1);
			bottomBar.setVisibility(View.GONE);
			homeTab.setImageResource(R.drawable.iconfont_home_on);
			homeTab.highlight();
			communityTab.setImageResource(R.drawable.iconfont_home_community);
			communityTab.setTextColor(0xff6e6e6e);
			toolsTab.setImageResource(R.drawable.iconfont_home_tools);
			toolsTab.setTextColor(0xff6e6e6e);
			myTab.setImageResource(R.drawable.iconfont_home_my);
			myTab.setTextColor(0xff6e6e6e);
			if(!playlistFragment.loaded) {
				playlistFragment.onRefresh();
			}
			break;
		case 2:
			// Reads the static BBSNewIndexFragment.instance, so that fragment must have been
			// created and have its topicListView before page 2 is selected; the list's visibility
			// decides the status bar mode.
			if(BBSNewIndexFragment.instance.topicListView.getVisibility() == View.VISIBLE){
				AppUtils.setStatusBarMode(activity, 1);
        	}else{
        		AppUtils.setStatusBarMode(activity, 0);
        	}
			bottomBar.setVisibility(View.VISIBLE);
			homeTab.setImageResource(R.drawable.iconfont_home_home);
			homeTab.setTextColor(0xff6e6e6e);
			communityTab.setImageResource(R.drawable.iconfont_home_community_on);
			communityTab.highlight();
			toolsTab.setImageResource(R.drawable.iconfont_home_tools);
			toolsTab.setTextColor(0xff6e6e6e);
			myTab.setImageResource(R.drawable.iconfont_home_my);
			myTab.setTextColor(0xff6e6e6e);
			if(!bbsFragment.refreshing) {
				bbsFragment.onRefresh();
			}
			break;
		case 3:
			AppUtils.setTopTitle(activity,"工具");
			mineLayout.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			homeTab.setImageResource(R.drawable.iconfont_home_home);
			homeTab.setTextColor(0xff6e6e6e);
			communityTab.setImageResource(R.drawable.iconfont_home_community);
			communityTab.setTextColor(0xff6e6e6e);
			toolsTab.setImageResource(R.drawable.iconfont_home_tools_on);
			toolsTab.highlight();
			myTab.setImageResource(R.drawable.iconfont_home_my);
			myTab.setTextColor(0xff6e6e6e);
			break;
		case 4:
			AppUtils.setTopTitle(activity,"我的");
			mineLayout.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			homeTab.setImageResource(R.drawable.iconfont_home_home);
			homeTab.setTextColor(0xff6e6e6e);
			communityTab.setImageResource(R.drawable.iconfont_home_community);
			communityTab.setTextColor(0xff6e6e6e);
			toolsTab.setImageResource(R.drawable.iconfont_home_tools);
			toolsTab.setTextColor(0xff6e6e6e);
			myTab.setImageResource(R.drawable.iconfont_home_my_on);
			myTab.highlight();
			if(!myFragment.loaded) {
				myFragment.loadData();
			}
			break;
		}
	}

	/**
	 * Actions are chosen by label text rather than by position, so adding or removing rows never
	 * shifts the actions. The strPageName branch is tested before most fixed labels, so a page
	 * name that equals one of them takes the page action.
	 */
	public void handleMenuClick(int position) {
		PrefsStore prefs=new PrefsStore(activity);
		String strYuesaoName=prefs.getString("yuesaoname");
		String strPageName=prefs.getString("pagename");
		// Null rows, as left by the insertion in adjustMenuItems, do nothing.
		if(menuItems[position] == null) return;
		if(menuItems[position].equals("搜索")) {
			Intent intent=new Intent();
			intent.setClass(activity, MoreSearchActivity.class);
			activity.startActivity(intent);
		} else if(menuItems[position].equals("孕检提醒")) {
			Intent intent=new Intent();
			if(AppUtils.isLoggedIn(activity)) {
				intent.setClass(activity, MoreYJTXActivity.class);
			}else {
				intent.setClass(activity, UserLoginActivity.class);
			}
			activity.startActivity(intent);
		} else if(menuItems[position].equals("孕期必备")) {
			// this item has no action
		} else if(menuItems[position].equals("宝宝地带3G")) {
			Intent intent=new Intent();
			intent.putExtra("url", "http://3g.music-app.example");
			intent.setClass(activity, AdvActivity.class);
			activity.startActivity(intent);
		} else if(menuItems[position].equals(strPageName)) {
			// Opens the configured page using the stored pagefrom and pageid, with pageid turned
			// into a string.
			AppUtils.openContent(activity, prefs.getString("pagefrom"), prefs.getInt("pageid") + "",null);
		} else if(menuItems[position].equals("应用推荐")) {
			Intent intent=new Intent();
			intent.setClass(activity, MoreAPPActivity.class);
			activity.startActivity(intent);
		} else if(menuItems[position].equals("分享好友")) {
			new ShareInfoTask().execute("");
		} else if(menuItems[position].equals("给个好评吧")) {
			// For a user who is not logged in while is_lock is 1, 999 is stored under
			// "notloginplaynumber" before the store page opens. A missing store app raises
			// ActivityNotFoundException, which ends in a toast.
			try {
				int isMember=prefs.getInt("is_lock");
				if(!AppUtils.isLoggedIn(activity)&&isMember==1){
					prefs.putInt(999,"notloginplaynumber");
				}
				Uri uri = Uri.parse("market://details?id=cn.taldabex.music");
				startActivity(new Intent(Intent.ACTION_VIEW, uri)); 
			} catch (ActivityNotFoundException e) {
				AppUtils.showToast(activity, "亲，您的应用商店暂时不支持胎教盒子的好评！~");
			}
		} else if(menuItems[position].equals("宝宝地带微信")) {
			Intent intent=new Intent();
			intent.setClass(activity, WeiXinActivity.class);
			startActivity(intent);
		} else if(menuItems[position].equals("关于我们")) {
			Intent intent=new Intent();
			intent.setClass(activity, SettingActivityAbout.class);
			activity.startActivity(intent);
		}else if(menuItems[position].equals("月嫂服务")||menuItems[position].equals(strYuesaoName)){
			Intent intent=new Intent();
			intent.setClass(activity, SettingActivityYsfw.class);
			activity.startActivity(intent);
		}else if(menuItems[position].equals("系统消息")) {
			// A user who is not logged in goes to login, with the target activity's class name
			// passed as the "activity" extra.
			Intent intent=new Intent();
			if(AppUtils.isLoggedIn(activity)) {
				intent.setClass(activity, UserSystemMsgListActivity.class);
			}else {
				intent.putExtra("activity", UserSystemMsgListActivity.class.getName());
				intent.setClass(activity, UserLoginActivity.class);
			}
			activity.startActivity(intent);
		} 
	}
	
	public void startRotateAnimation(){
		if(rotateAnimation != null){
			//设置开始动画
			refreshIcon.startAnimation(rotateAnimation);
		}
	}
	
	public void fetchAppConfig() {
		new AppConfigTask().execute("");
	}
	
	/**
	 * "PLAY" and "PAUSE" start or stop the icon directly, while "refresh" and "addAndPlayMusic"
	 * check MusicService and treat a missing service as not playing. Any other msg, including
	 * "province", is ignored here.
	 */
	class PlaybackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String msg = bundle.getString("msg");
			if(msg.equals("PLAY")) {
				startRotateAnimation();
			} else if(msg.equals("PAUSE")) {
				stopRotateAnimation();
			} else if(msg.equals("refresh")) {
				if(MusicService.instance != null ? MusicService.instance.playing : false) {
					startRotateAnimation();
				} else {
					stopRotateAnimation();
				}
			} else if(msg.equals("addAndPlayMusic")) {
				if(MusicService.instance != null ? MusicService.instance.playing : false) {
					startRotateAnimation();
				} else {
					stopRotateAnimation();
				}
			}

		}
	}
	/**
	 * On a "province" message it repeats the identity check from syncUserData and fetches the
	 * config again with the province and city now stored.
	 */
	class ProvinceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			String msg = bundle.getString("msg");

			if(msg.equals("province")) {
				PrefsStore prefs = new PrefsStore(instance);
				int isPush=prefs.getInt("isPush");
				if(isPush == 0 && !prefs.getString("userId").equals("none")){
					new IdentityTask().execute("");
				}
				new AppConfigTask().execute("");
			}
		}
	}
	/**
	 * The background step posts province, city, channel and OS version to "config". onPostExecute
	 * then saves each flag into PrefsStore and rebuilds menuItems from them.
	 */
	private class AppConfigTask extends AsyncTask<String, Integer, String> {
		JSONObject response;
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			new ApiClient(instance);
			PrefsStore prefs = new PrefsStore(instance);
			int province = prefs.getInt("province");
			int city = prefs.getInt("city");
			
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			ApiClient apiClient = new ApiClient(instance);
			try {
				entity.addPart("province", new StringBody(""+province));
				entity.addPart("city", new StringBody(""+city));
            	ApplicationInfo ai=null;
				try {
					ai = activity.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// The channel value comes from the manifest meta-data key BaiduMobAd_CHANNEL.
				String channel =ai.metaData.getString("BaiduMobAd_CHANNEL");
            	entity.addPart("channel", new StringBody(""+channel));
				entity.addPart("os", new StringBody(""+AppUtils.getOsVersion(instance)));
				// response stays null whenever one of the caught exceptions is thrown, and
				// onPostExecute then returns without changing anything.
				response = apiClient.postJson("config", entity);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if(response == null) {
				return;
			}
			PrefsStore prefs = new PrefsStore(instance);
			// optInt gives 0 for a missing key, so a flag absent from the response is stored as 0;
			// for yuesao and viewapp that removes the matching menu row.
			prefs.putInt(response.optInt("yuesao"),"yuesao");
			prefs.putInt(response.optInt("400view"),"400view");
			prefs.putInt(response.optInt("viewibox"),"viewibox");
			prefs.putInt(response.optInt("daichanba"),"daichanba");
			prefs.putInt(response.optInt("adbottom"),"adbottom");
			prefs.putString(response.optString("yuesaoname"),"yuesaoname");
			prefs.putInt(response.optInt("viewapp"),"viewapp");
			prefs.putInt(response.optInt("viewpage"),"viewpage");
			prefs.putString(response.optString("pagename"), "pagename");
			prefs.putString(response.optString("page_url"), "page_url");
			prefs.putInt(response.optInt("pageid"), "pageid");
			prefs.putString(response.optString("pagefrom"), "pagefrom");
			prefs.putInt(response.optInt("is_lock"), "is_lock");
			prefs.putInt(response.optInt("dj"), "dj");
			
			
			picName=response.optString("screen_name");
			if(picName!=null){
				screenFrom=response.optString("screen_from");
				screenArtId=response.optString("screen_art_id");
				picUrl=response.optString("screen_picurl");
				// The previous picName is read before it is overwritten, so the comparison further
				// down sees the old value.
				String storedPicName=prefs.getString("picName");
				prefs.putString(picName, "picName");
				prefs.putString(picUrl, "picUrl");
				// "default.png" removes the stored picName and picId. Any other name also stores
				// picId and picFrom, plus screen_redirect when screen_from ends with "W".
				if(picName.equals("default.png")){
					prefs.remove("picName");
					prefs.remove("picId");
				}else{
					if(screenFrom.endsWith("W")){
						prefs.putString(response.optString("screen_redirect"), "screen_redirect");
					}
					prefs.putString(screenArtId, "picId");
					prefs.putString(screenFrom, "picFrom");
					String oldPicName=storedPicName;
					if(!picName.equals(oldPicName)){
						Message msg=new Message();
					    Bundle b=new Bundle();// 存放数据
					    b.putString("url",picUrl);
					    msg.setData(b);
					    msg.what = 1;
					}
				}
			}
			int yuesao = prefs.getInt("yuesao");
			prefs.getInt("400view");
			prefs.getInt("viewibox");
			int viewapp = prefs.getInt("viewapp");
			int viewpage = prefs.getInt("viewpage");
			String strPageName=prefs.getString("pagename");

			// This list has eight labels and no "系统消息", so after a config reply the menu no longer
			// shows that row until setup() runs again.
			menuItems = new String[] {"搜索","月嫂服务","分享好友","给个好评吧","应用推荐","","宝宝地带微信","关于我们"};
			if(yuesao == 0) {
				String menuItems[] = new String[MainActivity.this.menuItems.length - 1];
				int j = 0;
				for(int i = 0; i < MainActivity.this.menuItems.length; i++) {
					if(!MainActivity.this.menuItems[i].equals("月嫂服务")) {
						menuItems[j++] = MainActivity.this.menuItems[i];
					}
				}
				MainActivity.this.menuItems = menuItems;
			}
			if(viewapp == 0) {
				String menuItems[] = new String[MainActivity.this.menuItems.length - 1];
				int j = 0;
				for(int i = 0; i < MainActivity.this.menuItems.length; i++) {
					if(!MainActivity.this.menuItems[i].equals("应用推荐")) {
						menuItems[j++] = MainActivity.this.menuItems[i];
					}
				}
				MainActivity.this.menuItems = menuItems;
			}
			// Unlike adjustMenuItems, pageid and pagefrom are not checked here. Example: yuesao 1,
			// viewapp 1, viewpage 1 gives nine rows, with pagename just before "月嫂服务".
			if(viewpage == 1){
				String menuItems[] = new String[MainActivity.this.menuItems.length + 1];
				int j = 0;
				for(int i = 0; i < MainActivity.this.menuItems.length; i++) {
					if(MainActivity.this.menuItems[i].equals("月嫂服务")) {
						menuItems[j++] = strPageName;
					}
					menuItems[j++] = MainActivity.this.menuItems[i];
				}
				MainActivity.this.menuItems = menuItems;
			}
			// getCount reads menuItems directly, so invalidating is enough for the list to pick up
			// the new length and labels.
			menuAdapter.notifyDataSetInvalidated();
		}
	}
	

	/**
	 * Posts the stored profile fields to "lastupdate" without reading the reply. Every exception,
	 * NullPointerException included, is swallowed.
	 */
	private class LastUpdateTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {
			ApiClient apiClient = new ApiClient(MainActivity.instance);
			PrefsStore prefs = new PrefsStore(MainActivity.instance);
			String userId = prefs.getString("userId");
			String channelId=prefs.getString("channelId");
			int province = prefs.getInt("province");
			int city = prefs.getInt("city");
			String strBirthday=prefs.getString("bithdayText");
			String sex=prefs.getString("sex");
			// A userId stored as "none" is sent as an empty code, while IdentityTask sends the
			// stored value as it is.
			if(userId.equals("none")){
				userId = "";
			}
			try {
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				entity.addPart("jpush", new StringBody(1+"",Charset.forName("UTF-8")));
				entity.addPart("type", new StringBody("1",Charset.forName("UTF-8")));
				entity.addPart("code", new StringBody(""+userId,Charset.forName("UTF-8")));
				entity.addPart("province", new StringBody(""+province,Charset.forName("UTF-8")));
				entity.addPart("city", new StringBody(""+city,Charset.forName("UTF-8")));
				entity.addPart("yuchan", new StringBody(""+strBirthday,Charset.forName("UTF-8")));
				entity.addPart("channel_id", new StringBody(""+channelId,Charset.forName("UTF-8")));
				entity.addPart("nSex", new StringBody(""+sex,Charset.forName("UTF-8")));
				String longitude=""+prefs.getString("nLongitude");
				String latitude=""+prefs.getString("nLatitude");
				String address=""+prefs.getString("nAddress");
				// The three location parts are added only when all three stored values differ from
				// "none".
				if(!longitude.equals("none")&&!latitude.equals("none")&&!address.equals("none")){
					entity.addPart("nLongitude", new StringBody(""+longitude,Charset.forName("UTF-8")));
					entity.addPart("nLatitude", new StringBody(""+latitude,Charset.forName("UTF-8")));
					entity.addPart("nAddress", new StringBody(""+address,Charset.forName("UTF-8")));
				}
				apiClient.send("lastupdate",entity);
			}catch(JSONException e){
			}catch (ClientProtocolException e) {
			} catch (IOException e) {
			}catch (NullPointerException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}
	/**
	 * Sends the same profile fields to "identity". onPostExecute sets isPush to 1 whether or not
	 * the request succeeded, so syncUserData and ProvinceReceiver skip it until setup() resets
	 * isPush.
	 */
	private class IdentityTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {
			ApiClient apiClient = new ApiClient(MainActivity.instance);
			PrefsStore prefs = new PrefsStore(MainActivity.instance);
			String userId = prefs.getString("userId");
			int province = prefs.getInt("province");
			int city = prefs.getInt("city");
			String strSex=prefs.getString("sex");
			String strBirthday=prefs.getString("bithdayText");
			String channelId=prefs.getString("channelId");

			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				entity.addPart("jpush", new StringBody(1+"",Charset.forName("UTF-8")));
				entity.addPart("type", new StringBody("1",Charset.forName("UTF-8")));
				entity.addPart("code", new StringBody(""+userId,Charset.forName("UTF-8")));
				entity.addPart("province", new StringBody(""+province,Charset.forName("UTF-8")));
				entity.addPart("city", new StringBody(""+city,Charset.forName("UTF-8")));
				entity.addPart("yuchan", new StringBody(""+strBirthday,Charset.forName("UTF-8")));
				entity.addPart("channel_id", new StringBody(""+channelId,Charset.forName("UTF-8")));
				entity.addPart("nSex", new StringBody(""+strSex,Charset.forName("UTF-8")));
				String longitude=""+prefs.getString("nLongitude");
				String latitude=""+prefs.getString("nLatitude");
				String address=""+prefs.getString("nAddress");
				if(!longitude.equals("none")&&!latitude.equals("none")&&!address.equals("none")){
					entity.addPart("nLongitude", new StringBody(""+longitude,Charset.forName("UTF-8")));
					entity.addPart("nLatitude", new StringBody(""+latitude,Charset.forName("UTF-8")));
					entity.addPart("nAddress", new StringBody(""+address,Charset.forName("UTF-8")));
				}
				// The identity request is sent only while identityRetries is at most 2, so the first
				// three runs on this activity send: counts 0, 1 and 2 send, and later counts
				// skip. A run that throws before the increment does not count.
				if(identityRetries <= 2) {
					apiClient.send("identity",entity);
				}
				identityRetries += 1;
			}catch (ClientProtocolException e) {
				e.printStackTrace();
			}catch(JSONException e){
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the main thread after every run, including runs where the request threw.
		 */
		@Override
		protected void onPostExecute(String result) {
			PrefsStore prefs = new PrefsStore(MainActivity.instance);
			prefs.putInt(1, "isPush");
		}
	}
	
	/**
	 * Shared by every IdentityTask of this activity and not saved, so a new MainActivity starts
	 * counting from 0 again.
	 */
	private int identityRetries = 0;
	/**
	 * Spins refreshIcon around its own centre: 9999 repeats mean 10000 runs of 10000 ms, about
	 * 27.8 hours of continuous rotation.
	 */
	public void createRotateAnimation(){
		//播放动画必须要有初始角度
		 rotateAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		 //设置插补器
		 rotateAnimation.setInterpolator(new LinearInterpolator());
		 //设置播放次数
		 rotateAnimation.setRepeatCount(9999);
		//设置播放完毕后不回到最初位置
		 rotateAnimation.setFillAfter(true);
		 //设置动画持续时间
		 rotateAnimation.setDuration(10000);
	}
	/**
	 * 
	 * 初始化加载界面，用于显示动画
	 */
	public void initLoadingView() {
		// Inflating with a null root leaves loadingView detached from any parent.
		new PrefsStore(this);
		loadingView = LayoutInflater.from(instance).inflate(R.layout.anim_logo_loader, null);
		ImageView preview = (ImageView) loadingView.findViewById(R.id.logo_preview);
        ProgressBar loading = (ProgressBar) loadingView.findViewById(R.id.logo_loading);
	}

	/**
	 * Backed by no items of its own: getCount and getView read menuItems from the activity, so
	 * rebuilding that array and invalidating is the only way the list changes. Each getView
	 * inflates a new row and ignores convertView.
	 */
	public class MenuAdapter extends ArrayAdapter<Object> {


		public MenuAdapter(Activity activity, ListView listview) {
			super(activity, 0);
		}

		@Override
		public int getCount() {
			return menuItems.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;
			// Null or empty labels get the separator layout; every other label gets an icon row.
			if(position < menuItems.length && (menuItems[position] == null || menuItems[position].equals(""))) {
				view = inflater.inflate(R.layout.main_slide_menu_item_separate, null);
			} else {
				view = inflater.inflate(R.layout.main_slide_menu_item, null);
				ImageView icon = (ImageView) view.findViewById(R.id.menu_item_icon);
				//appName
				TextView appName = (TextView) view.findViewById(R.id.menu_item_text);
				appName.setText(menuItems[position]);//添加侧边导航栏的标题
				// Stored names are read for every row so that rows pick up values saved by the
				// latest AppConfigTask.
				PrefsStore prefs=new PrefsStore(activity);
				String strYuesaoName=prefs.getString("yuesaoname");
				String strPageName=prefs.getString("pagename");
			    // "搜索" is the only row given its own text colour.
			    if(menuItems[position].equals("搜索")) {
					icon.setImageResource(R.drawable.side_search);
					appName.setTextColor(Color.parseColor("#f26585"));
				} else if(menuItems[position].equals("孕检提醒")) {
					icon.setImageResource(R.drawable.side_inspection_reminder);
				} else if(menuItems[position].equals("孕期必备")) {
					icon.setImageResource(R.drawable.side_mother_essential);
				} else if(menuItems[position].equals("每日抽奖")) {
					icon.setImageResource(R.drawable.side_daily_lottery);
				} else if(menuItems[position].equals(strPageName)) {
					icon.setImageResource(R.drawable.side_daily_lottery);
				} else if(menuItems[position].equals("应用推荐")) {
					icon.setImageResource(R.drawable.side_recommended_application);
				} else if(menuItems[position].equals("分享好友")) {
					icon.setImageResource(R.drawable.side_share_fiends);
				} else if(menuItems[position].equals("月嫂服务")||menuItems[position].equals(strYuesaoName)) {
					icon.setImageResource(R.drawable.side_yuesao);
					if(!strYuesaoName.equals("none")){
						appName.setText(strYuesaoName);
					}
				} else if(menuItems[position].equals("给个好评吧")) {
					icon.setImageResource(R.drawable.side_praise);
				} else if(menuItems[position].equals("宝宝地带微信")) {
					icon.setImageResource(R.drawable.side_beby_addression);
				} else if(menuItems[position].equals(strPageName)) {
					icon.setImageResource(R.drawable.side_external_link);
				} else if(menuItems[position].equals("关于我们")) {
					icon.setImageResource(R.drawable.side_offer);
				}else if(menuItems[position].equals("系统消息")) {
					icon.setImageResource(R.drawable.side_news_system);
				}
			}
			
			return view;
		}

	}
	
	/**
	 * Only tag 123 from fetchMessages is handled, and only when error is 0. The "system" count
	 * decides the My tab badge and is passed to IndexListFragment.instance when that fragment
	 * exists.
	 */
	@Override
	public void onResponse(JSONObject paramJSONObject,int responseTag) {
		if(responseTag == 123) {
			int error = paramJSONObject.optInt("error");
			if(error == 0) {
				int unread = paramJSONObject.optInt("system");
				if(unread > 0) {
					myTab.showBadge();
				} else {
					myTab.hideBadge();
				}
				IndexListFragment fragment = IndexListFragment.instance;
				if(fragment != null) {
					fragment.setUnreadCount(unread);
				}
			}
		}
	}

	/**
	 * Fixed five pages that return the static fragments created in onCreate; any other position
	 * throws IllegalStateException.
	 */
	public class MainPagerAdapter extends FragmentPagerAdapter {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch(position) {
			case 0:
				return homeFragment;
			case 1:
				return playlistFragment;
			case 2:
				return bbsFragment;
			case 3:
				return toolsFragment;
			case 4:
				return myFragment;
				
			default:
		    	throw new IllegalStateException("No fragment at position " + position);
			}
		}

		@Override
		public int getCount() {
			return 5;
		}
		
		/**
		 * Highlights the matching tab as a side effect and returns null, so the pages carry no
		 * title text.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				homeTab.highlight();
				break;
			case 1:
				homeTab.highlight();
				break;
			case 2:
				communityTab.highlight();
				break;
			case 3:
				toolsTab.highlight();
				break;
			case 4:
				myTab.highlight();
				break;
			}
			
			return null;
		}

	}
	
	/**
	 * Shows a loading dialog around a "GetShareInfo" fetch. On error 0 it passes the title,
	 * content, url and picurl from "info" to AppUtils.share; otherwise it shows the server's msg
	 * as a toast.
	 */
	private class ShareInfoTask extends AsyncTask<String, Integer, String> {
		JSONObject response;
		private LoadingDialog loadingDialog;
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(loadingDialog != null)
				AppUtils.hideLoadingDialog(MainActivity.this.activity, loadingDialog);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = AppUtils.showLoadingDialog(MainActivity.this.activity);
		}

		@Override
		protected String doInBackground(String... params) {
			ApiClient apiClient = new ApiClient(MainActivity.this.activity);
			
			MusicApplication musicApplication = MusicApplication.getInstance();
			PrefsStore prefs = musicApplication.getPrefs(MainActivity.this.activity);
			
			//设置默认值
			prefs.putString("", "sharefrom");
			// sharefrom and shareid are cleared before the fetch, so a previous share does not
			// carry its source over.
			prefs.putString("", "shareid");
			try {
				response = apiClient.fetchJson("GetShareInfo");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;		
		}

		/**
		 * The dialog is hidden before the null check, so a failed fetch still dismisses it.
		 */
		@Override
		protected void onPostExecute(String result) {
			if(loadingDialog != null)
				AppUtils.hideLoadingDialog(MainActivity.this.activity, loadingDialog);
			if(response == null)
				return;
			if(response.optInt("error") == 0) {
				JSONObject info = response.optJSONObject("info");
				AppUtils.share(MainActivity.this.activity, info.optString("title"),
						info.optString("content"),
						info.optString("url"),
						info.optString("picurl"));

			} else {
				AppUtils.showToast(MainActivity.this.activity, response.optString("msg"));
			}
		}

	}

	/**
	 * Fetches the music topic categories and stores the "top" and "childs" objects as JSON prefs
	 * for other screens to read.
	 */
	private class MusicTopicCategoryTask extends AsyncTask<String, Integer, String> {
		JSONObject response;
		JSONObject top,childs;
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			ApiClient apiClient = new ApiClient(activity);
			try {
				response = apiClient.postJson("GetMusicTopicCategory",null);
				// getJSONObject throws when a key is missing, and both lookups come before the two
				// putJson calls, so either both objects are saved or neither is.
				top = response.getJSONObject("top");
				childs = response.getJSONObject("childs");
				PrefsStore prefs = new PrefsStore(activity);
				prefs.putJson(top, "top");
				prefs.putJson(childs, "childs");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result){
		}

	}
}
