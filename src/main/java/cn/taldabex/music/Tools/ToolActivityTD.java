/*
 * Runs a one-hour fetal movement counting session and keeps its history on a server. A start tap
 * fixes start and end times and posts a one-second Handler tick that counts the remaining time
 * down. Taps on the click area raise a raw count every time and an effective count at most once
 * per five minutes. When the countdown ends or the user stops, SaveRecordTask uploads the counts
 * and, on success, LoadRecordsTask reloads page 0 of the history that RecordAdapter shows from the
 * shared records array. Session times and counts are written to PrefsStore on leaving and read
 * back by restoreState on the next load, so a saved session resumes after a restart.
 */
package cn.taldabex.music.Tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.customview.ConfirmDialog2;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.MyTagHandler;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;
import cn.taldabex.music.Album.MyScrollView;
import cn.taldabex.music.User.UserLoginActivity;
import app.data.local.prefs.store.PrefsStore;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the screen controller and receives scroll offsets from MyScrollView so it can move the
 * footer view between two layouts.
 */
public class ToolActivityTD extends BasicActivity implements MyScrollView.ScrollListener{
	
	private boolean isRunning = true;										//	计时器是否运行
	private double elapsedMillis;													//	已经过时间
	private long remainingMillis;											//	剩余时间
	private Handler handler = new Handler();
	private PrefsStore prefStore;
	/**
	 * startTime and endTime are wall-clock milliseconds of the current session; a startTime of 0
	 * means there is no session, and restoreState reads it back from TD_BEGIN. lastClickTime is
	 * when the effective count last rose.
	 */
	private long startTime, endTime, lastClickTime;
	/**
	 * page is the zero-based history page last requested and totalPages the server's page count.
	 * Both counts start at 1 and are set back to 1 on each start and after a successful save.
	 */
	private int page = 0, clickCount = 1, realClickCount = 1, totalPages = 1;
	/**
	 * showLoginPrompt is set only when the first-use login dialog was shown, so the start button
	 * asks once more. backPressed lets finish() pass through onBackPressed once before it really
	 * finishes.
	 */
	private boolean showLoginPrompt = false, backPressed = false;
	private Runnable timerRunnable;
	private TextView startButton, timeText, countText, stopButton, tipsText, moreButton;
	private ImageView tipButton, animImage;
	private LinearLayout countLayout;
	private RelativeLayout clickButton, topLayout, bottomLayout, focusLayout;
	private SimpleDateFormat timeFormat;
	private TextView realClickText;
	private ApiClient netClient;
	private TextView tipTextView;
	/**
	 * Static reference that LoadRecordsTask uses to show and dismiss its loading dialog.
	 */
	private static Activity activityInstance;
	private PopupWindow tipPopup;
	private ListView listView;												//	历史记录表
	private JSONArray records = new JSONArray();							//	历史记录信息
	private RecordAdapter adapter;
	private View footerView;
	private MyScrollView scrollView;
	/**
	 * Scroll offset in pixels at which the footer view moves into the top layout. It is set from
	 * focusLayout's bottom once the window has focus, so it stays 0 until then.
	 */
	private int scrollThreshold;

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public void finish(){
		// The first call is sent to onBackPressed, which sets backPressed and calls finish()
		// again, possibly after its dialog. The prefs below are therefore written only on the
		// second pass.
		if(!backPressed){
			onBackPressed();
		}else{
			//	保存相关数据
			prefStore.putLong(startTime, "TD_BEGIN");
			prefStore.putLong(endTime, "TD_END");
			prefStore.putInt(clickCount, "TD_COUNT");
			prefStore.putInt(realClickCount, "TD_REALLY");
			super.finish();
		}
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget top = new TopWidget(thisActivity);
		top.initDefault();
		top.setTitle("胎动计算器");
		return top;
	}
	
	@Override
	public void onBackPressed() {
		backPressed = true;
		// Only a running countdown offers to keep going in the background. Confirming keeps
		// startTime so the session resumes on the next load; cancelling zeroes it so nothing
		// resumes.
		if(isRunning){				//	计时器是否正在进行
			//	弹框
			new ConfirmDialog2(thisActivity, "提示", "是否需要在后台运行？", "取消", "确定", 
					false, new ConfirmDialog2.ConfirmDialogListener() {
	
				@Override
				public void onConfirm() {
					thisActivity.finish();
				}
				
				@Override
				public void onCancel() {		//	停止计时
					startTime=0;
					thisActivity.finish();
				}
			}).show();
		}else{
			startTime=0;
			thisActivity.finish();
		}
	}

	@Override
	public void onDestroy(){
		// Drops pending ticks so the Runnable no longer updates views of a destroyed activity.
		handler.removeCallbacks(timerRunnable);
		super.onDestroy();
	}
	
	@Override
	public void onLoadMore() {}

	@Override
	public void onRefresh() {}

	@Override
	public int getLayout() {
		return R.layout.quick_td;
	}
	
	@Override
	public void onLoader() {
		// Order matters here. restoreState must set isRunning and the counts before setupTimer
		// reads them, findViews must run before setupTipPopup adds the footer to bottomLayout, and
		// loadRecords uses that footer view.
		prefStore = new PrefsStore(thisActivity);
		netClient = new ApiClient(thisActivity);
		activityInstance = this;

		//	恢复以前的计时数据
		restoreState();

		findViews();
		//	设置胎动说明提示框
		setupTipPopup();

		//	首次使用且未登录时，弹出对话框提示登陆
		showFirstLoginPrompt();

		//	加载历史记录
		loadRecords();

		//	设置计时器
		setupTimer();

		//	绑定事件
		bindListeners();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Read only once focus arrives, because view positions are 0 before layout, and a
			// threshold of 0 would pin the footer at every scroll position.
			scrollThreshold = focusLayout.getBottom();
		}
	}
	
	/**
	 * 绑定事件
	 */
	private void bindListeners(){
		startButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// showLoginPrompt is true only after the first-use prompt. This second prompt
				// consumes the tap and clears the flag, so the next tap starts counting.
				if(showLoginPrompt&&!AppUtils.isLoggedIn(thisActivity)){	//	未登陆 且 曾标记过 稍后再录
					new ConfirmDialog2(thisActivity, "提示", "您好，登录后您的胎动数据可以保存在云服务器，是否登录？", "取消", "去登陆", 
							false, new ConfirmDialog2.ConfirmDialogListener() {
						@Override
						public void onConfirm() {
							//	前往登陆
							Intent intent = new Intent();
							intent.setClass(thisActivity, UserLoginActivity.class);
							thisActivity.startActivity(intent);
						}
						
						@Override
						public void onCancel() {
						}
					}).show();
					showLoginPrompt = false;
					return;
				}
				//	计时器状态标记
				isRunning = true;
				//	重置剩余时间及计数
				remainingMillis = 1000 * 60 * 60;
				clickCount = 1;
				realClickCount = 1;
				//	开始时间
				startTime = System.currentTimeMillis();
				//	结束时间
				endTime = startTime + 1000 * 60 * 60;		//	1个小时

				//	重置按钮状态
				countLayout.setVisibility(View.VISIBLE);
				realClickText.setText(realClickCount + "次");
				countText.setText(clickCount + "");
				clickButton.setVisibility(View.VISIBLE);
				startButton.setVisibility(View.GONE);
				//	转动动画
				startRotation(animImage);
				stopButton.setVisibility(View.VISIBLE);
				
				//	设置倒计时
				timeText.setText("01:00:00");									//	显示一个小时
				// The first tick runs one second later. After that the runnable reposts itself
				// every second until remainingMillis reaches 0.
				handler.postDelayed(timerRunnable, 1000);						//	延时一秒执行倒计时
			}
		});
		clickButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//	每五分钟最多记一次有效胎动
				if( (elapsedMillis >= clickCount*1000L*60*5 )&& (System.currentTimeMillis() - lastClickTime >= 1000*60*5 ) ){
					clickCount ++;
					lastClickTime = System.currentTimeMillis();
					// Persisted at once, unlike the counts, so that restoreState can reapply the
					// five-minute spacing.
					prefStore.putLong(lastClickTime, "TD_lastClickTime");
					countText.setText(clickCount + "");
				}
				++realClickCount;
				realClickText.setText(realClickCount + "次");
			}
		});
		stopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isRunning = false;				//	标记计时器停止

				//	存储胎动数据
				page = 0;
				// The task takes the session length and start time when it is constructed here.
				// The two counts are read later, when the request is built.
				new SaveRecordTask().execute("");
				
				handler.removeCallbacks(timerRunnable);
				animImage.clearAnimation();
				elapsedMillis = 0;
				timeText.setText("00:00");
				startButton.setVisibility(View.VISIBLE);
				clickButton.setVisibility(View.GONE);
				stopButton.setVisibility(View.GONE);
				countLayout.setVisibility(View.GONE);
				// The counts stay as they are here. They go back to 1 only after a successful
				// save.
				realClickText.setText(realClickCount + "次");
			}
		});
		tipButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				//	更改提示按钮图标
				if(tipPopup.isShowing()){	//	已显示
					tipPopup.dismiss();
					tipButton.setImageResource(R.drawable.i10);
				}else{						//	尚未显示
					tipPopup.showAsDropDown(tipButton);
					tipButton.setImageResource(R.drawable.i10_);
				}
			}
		});
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// page is zero-based and totalPages is a count. With 3 pages the button loads
				// pages 1 and 2, and after that it shows the last-page toast.
				if(page+1<totalPages)
				{
					++page;
					new LoadRecordsTask().execute("");
				}else{
					AppUtils.showToast(thisActivity, "已经是最后一页了~");
				}
			}
		});
	}

	/**
	 * 加载历史记录
	 */
	private void loadRecords(){
		//	无网络
		if(!AppUtils.isNetworkAvailable(thisActivity)){
			//	显示提示文字
			tipsText.setText(Html.fromHtml("<span>Tips:</span>当宝宝动时，可点击开始计数可记录胎动次数在本列表</span>",
					null, new MyTagHandler(thisActivity)));
			tipsText.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.GONE);
			adapter = new RecordAdapter();
			listView.setAdapter(adapter);
			AppUtils.showToast(thisActivity, "请检查您的网络连接后重试~");
		}else{
			//	适配
			adapter = new RecordAdapter();
			listView.setAdapter(adapter);
			
			//	刷新列表高度
			AppUtils.setListViewHeight(listView);
			
			//	获取最新统计数据
			new LoadRecordsTask().execute("");
		}
	}

	/**
	 * 获取控件们
	 */
	private void findViews() {
		scrollView = (MyScrollView) thisActivity.findViewById(R.id.scrollView);
			scrollView.setOnScrollListener(this);
		// The footView layout is where the footer moves on scroll. It is brought to front below so
		// it is drawn above its siblings.
		topLayout = (RelativeLayout) thisActivity.findViewById(R.id.footView);
		bottomLayout = (RelativeLayout) thisActivity.findViewById(R.id.bottomlayout);
		focusLayout = (RelativeLayout) thisActivity.findViewById(R.id.foucesLayout);
			focusLayout.setFocusable(true);
			focusLayout.setFocusableInTouchMode(true);
			focusLayout.requestFocus();
		listView = (ListView) thisActivity.findViewById(R.id.listView);
			listView.setDividerHeight(0);
		startButton = (TextView) thisActivity.findViewById(R.id.btn_start);
		timeText = (TextView) thisActivity.findViewById(R.id.tv_time);
		countText = (TextView) thisActivity.findViewById(R.id.count);
		stopButton = (TextView) thisActivity.findViewById(R.id.btn_stop);
		clickButton = (RelativeLayout) thisActivity.findViewById(R.id.btn_click);
		tipButton = (ImageView) thisActivity.findViewById(R.id.tipbtn);
		animImage = (ImageView) thisActivity.findViewById(R.id.tvAnim);
		tipsText = (TextView) thisActivity.findViewById(R.id.tips);
			topLayout.bringToFront();
		countLayout = (LinearLayout) thisActivity.findViewById(R.id.countLayout);
		realClickText = (TextView) thisActivity.findViewById(R.id.realClick);
		moreButton = (TextView) thisActivity.findViewById(R.id.more);
	}
	
	/**
	 * 首次使用且未登录时，弹出对话框提示登陆
	 */
	private void showFirstLoginPrompt(){
		// td_first is 0 until this prompt has been shown once. The prompt therefore appears only
		// on first use, and only when the user is not logged in.
		if( (!AppUtils.isLoggedIn(thisActivity)) && prefStore.getInt("td_first") == 0 ){
			showLoginPrompt = true;
			prefStore.putInt(1, "td_first");
			new ConfirmDialog2(thisActivity, "提示", "您好，登录后您的胎动数据可以保存在云服务器，是否登录？", "取消", "去登陆", 
					false, new ConfirmDialog2.ConfirmDialogListener() {
				@Override
				public void onConfirm() {
					//	前往登陆
					Intent intent = new Intent();
					intent.setClass(thisActivity, UserLoginActivity.class);
					thisActivity.startActivity(intent);
				}
				@Override
				public void onCancel() {
				}
			}).show();
		}
	}

	/**
	 * 设置倒计时
	 */
	@SuppressLint("SimpleDateFormat")
	private void setupTimer(){
		timeFormat = new SimpleDateFormat("mm:ss");
		// A GMT formatter makes format(remainingMillis) read the value as a duration, so 3,599,000
		// ms prints 59:59. Hours are not in the pattern, which is why the start button sets
		// 01:00:00 by hand.
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		timerRunnable = new Runnable(){
			@Override
			public void run() {
				// remainingMillis can already be zero or negative on the first tick after
				// restoreState, if the saved end time has passed. In that case the expired session
				// is saved straight away.
				if(remainingMillis <= 0){
					isRunning = false;

					//	存储胎动数据
					new SaveRecordTask().execute("");
					// Clearing TD_BEGIN keeps restoreState from resuming this finished session.
					// finish() later writes the same key from startTime.
					prefStore.putLong(0L, "TD_BEGIN");
					handler.removeCallbacks(timerRunnable);
					animImage.clearAnimation();
					timeText.setText("00:00");
					elapsedMillis = 0;
					startButton.setVisibility(View.VISIBLE);
					clickButton.setVisibility(View.GONE);
					stopButton.setVisibility(View.GONE);
					countLayout.setVisibility(View.GONE);
					realClickText.setText(realClickCount + "次");
				}
				else{
					// Elapsed time is taken before the decrement. At remainingMillis 3,600,000 the
					// elapsed time is 0, while the label then shows 59:59.
					elapsedMillis = 1000 * 60 * 60 - remainingMillis;			//	经过时间
					remainingMillis -= 1000;
					String tmp=timeFormat.format(remainingMillis);			//	剩余时间
					timeText.setText(tmp);
					handler.postDelayed(this, 1000);
				}
			}
		};
		//	如果正在进行，则开启计时器
		if(isRunning){
			handler.postDelayed(timerRunnable, 1000);
			countLayout.setVisibility(View.VISIBLE);
			realClickText.setText(realClickCount + "次");
			countText.setText(clickCount + "");
			clickButton.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.GONE);
			//	转动动画
			startRotation(animImage);
			stopButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 恢复之前的计时数据
	 */
	private void restoreState(){
		//	根据prefStore来判断是否有计时存在
		startTime = prefStore.getLong("TD_BEGIN"); // 中断时系统的起始时间
		// A zero start time means there is no session to resume.
		if (startTime == 0) {		//	未曾记一次，无计时器数据
			isRunning = false;
			//	默认剩余一个小时
			remainingMillis = 1000 * 60 * 60;
		}else{	//	曾记过一次
			//	获取结束时间 & 剩余时间
			endTime = prefStore.getLong("TD_END");
			// Recomputed from the saved end time, so time spent away from the screen still counts
			// down. The result may be negative, and the first tick handles that case.
			remainingMillis = endTime - System.currentTimeMillis();			//	剩余时间
			//	获取实际胎动次数 & 点击次数
			clickCount = prefStore.getInt("TD_COUNT");
			realClickCount = prefStore.getInt("TD_REALLY");
			lastClickTime = prefStore.getLong("TD_lastClickTime");
			//	如果记过一次，将isRunning标记为true
			isRunning = true;
		}
	}

	/**
	 * 设置胎动说明文字
	 */
	private void setupTipPopup(){
		//	此处为加载listview全部显示所需要底部区域View
		footerView = LayoutInflater.from(thisActivity).inflate(R.layout.tips_layout2, null);
		bottomLayout.addView(footerView);
		
		View view = LayoutInflater.from(thisActivity).inflate(R.layout.quick_tddetailtip,null);
		tipTextView = (TextView) view.findViewById(R.id.football_attr);
			tipTextView
					.setText(Html
							.fromHtml(
											"<p><font color = black>什么是胎动：</font></p>"
													+ "<p>胎动是胎儿在子宫腔的活动冲击到子宫壁的动作。一般怀孕5个月左右母体开始明显的感受到胎儿的活动，胎儿在子宫内伸手、踢腿、冲击子宫壁。胎动的次数多少、快慢强弱等表示胎儿的安危。</p>"
													+ "<p><font color = black>为什么要数胎动：</font></p>"
													+ "<p>胎动正常，表示胎盘功能良好，输送给胎儿的氧气充足，胎儿在子宫内生长发育健全，很愉快地活动着。观察早期妊娠的胎动，有利于对妊娠预后情况的估计。据报道，妊娠7周时，有胎动者其流产率仅3%；而无胎动者流产率可高达98%。中期和晚期的胎动观察，超声也较敏感。有时较小的胎动未被孕妇所察觉，但超声检查可以看到。</p>"
													+ "<p><font color = black>异常胎动：</font></p>"
													+ "<p>如果12小时胎动少于20次，则为异常；少于10次，则表明胎儿有危险，在子宫内有缺氧现象。如果在一段时间内胎动超过正常次数，胎动频繁，或无间歇地躁动，也是宫内缺氧的表现。胎动次数明显减少直至停止，是胎儿在宫内重度窒息的信号。异常胎动是因病理情况和功能障碍，如脐带绕颈较紧、胎盘功能障碍，或孕妇不正常用药及外界的不良刺激等，导致胎儿在子宫内缺氧。当胎儿的生命受到威胁时，胎儿便出现异常的胎动，不仅表现在次数上，而且还体现在性质上，如强烈的、持续不停的推扭样的胎动或踢动，甚或是微弱的胎动，这些都是不祥之兆。异常胎动，应及时就诊。在妊娠28周后，胎动部位多在中上腹，很少出现小腹下部。如果小腹下部经常出现胎动，则可视为异常，表明胎位不正常，多为臀位或横位，容易造成分娩困难，应及时就诊。</p>",
									null, new MyTagHandler(thisActivity)));
		// Full width and content height; tipButton's click handler opens it under the button.
		tipPopup = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		tipPopup.setOutsideTouchable(false);
		tipPopup.setBackgroundDrawable(new ColorDrawable(0xffffffff));	//	设置白色背景
	}

	/**
	 * 开始动画
	 * @param v
	 */
	private void startRotation(ImageView v){
		// Turns the image around its centre once every 60,000 ms. repeatCount 60 plays it 61
		// times, a little over the hour. The stop and expiry paths clear it earlier.
		RotateAnimation animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF ,0.5f ,Animation.RELATIVE_TO_SELF ,0.5f);
		animation.setFillAfter(true);
		animation.setDuration(60000);											//	动画总时长
		animation.setRepeatCount(60);											//	重复次数
		v.startAnimation(animation);
	}

	@Override
	public void onScrollChanged(int scrollY) {
		// 滚动超过 focusLayout 底部时，将 footerView 移到顶部布局
		if (scrollY >= scrollThreshold) {
			if (footerView.getParent() != topLayout) {
				bottomLayout.removeView(footerView);
				topLayout.addView(footerView);
			}
		} else {
			if (footerView.getParent() != bottomLayout) {
				topLayout.removeView(footerView);
				bottomLayout.addView(footerView);
			}
		}
	}

	class RecordAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Reads the shared records array directly, so notifyDataSetChanged is enough after
			// LoadRecordsTask replaces or extends that array.
			return records.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecordHolder holder;
			if (convertView == null) {
				holder = new RecordHolder();
				convertView = LayoutInflater.from(thisActivity).inflate(R.layout.layout_record_item, parent, false);
				holder.dateText = (TextView) convertView.findViewById(R.id.f_date);
				holder.timeText = (TextView) convertView.findViewById(R.id.f_time);
				holder.clickText = (TextView) convertView.findViewById(R.id.f_click);
				holder.realClickText = (TextView) convertView.findViewById(R.id.f_realclick);
				holder.lengthText = (TextView) convertView.findViewById(R.id.f_length);
				convertView.setTag(holder);
			}else{
				holder = (RecordHolder)convertView.getTag();
			}
			final JSONObject item = records.optJSONObject(position);
			String date = item.optString("f_date");
			// Drops the first two characters of the server date before showing it. This needs a
			// string of at least two characters.
			date = date.substring(2, date.length());
			holder.dateText.setText(date);
			holder.timeText.setText(item.optString("f_time"));
			holder.lengthText.setText(AppUtils.formatDuration(item.optInt("f_length")));
			holder.clickText.setText(item.optInt("f_click") + "次");
			holder.realClickText.setText(item.optInt("f_realclick") + "次");
			//	长按删除
			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new ConfirmDialog2(thisActivity, "提示", "确实要删除这条记录吗？", "取消", "确定", 
							false, new ConfirmDialog2.ConfirmDialogListener() {
						@Override
						public void onConfirm() {
							new DeleteRecordTask(item.optInt("f_id")).execute("");
						}
						@Override
						public void onCancel() {
						}
					}).show();
					return true;
				}
			});
			return convertView;
		}
	}

	/**
	 * 胎动列表记录
	 */
	class RecordHolder{
		TextView dateText,timeText,clickText,realClickText,lengthText;
	}

	/**
	 * 历史记录下载
	 */
	class LoadRecordsTask extends AsyncTask<String,Integer,String>{
		JSONObject response;
		LoadingDialog customDialog;
		@Override
		protected String doInBackground(String... params) {
			// Uses the same credential fields as the save and delete tasks; a stored uid of "none"
			// is sent as 0.
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			String uid = prefStore.getString("uid");
			String userToken = prefStore.getString("userId");
			if(uid.equals("none")){
				uid = "0";
			}
			try {
				entity.addPart("userid", new StringBody(uid,Charset.forName("UTF-8")));
				entity.addPart("token", new StringBody(userToken,Charset.forName("UTF-8")));
				entity.addPart("page", new StringBody(page + ""));	//	页数
				// Any exception leaves response null, and onPostExecute treats that as no data.
				response = netClient.post("QuickGet", entity);		//	请求历史记录
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customDialog = AppUtils.showLoadingDialog(activityInstance);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			//	关闭自定义dialog
			AppUtils.dismissLoadingDialog(activityInstance, customDialog);
			// An empty or failed response on a later page only steps page back, so the next More
			// tap retries that page. On page 0 it hides the list and shows the tips.
			if(response == null || response.optJSONArray("list") == null || response.optJSONArray("list").length() < 1){		//	说明无数据
				if(page > 0){		//	加载更多无数据时保留已有记录
					--page;
					return;
				}
				//	隐藏列表
				listView.setVisibility(View.GONE);

				//	显示TIPS
				tipsText.setText(Html.fromHtml("<span>Tips:</span>当宝宝动时，可点击开始计数可记录胎动次数在本列表</span>",
						null, new MyTagHandler(thisActivity)));
				tipsText.setVisibility(View.VISIBLE);
				//	隐藏底部区域
				footerView.setVisibility(View.GONE);
			}
			else{
				//	显示历史记录列表
				listView.setVisibility(View.VISIBLE);
				
				//	更改最大页数
				totalPages = response.optInt("total");
				// The More button is made visible when the server reports more than one page.
				if(totalPages > 1)
					moreButton.setVisibility(View.VISIBLE);
				//	非第一页时追加到已有记录
				if(page != 0)
				{
					JSONArray number = response.optJSONArray("list");					//	本页记录
					int origSize = records.length();										//	原数量
					for (int i = 0; i < number.length(); i++) {
						try {
							records.put(origSize + i,number.get(i));
						} catch (JSONException e) {
						e.printStackTrace();
						}
					}
				}else
					records = response.optJSONArray("list");							//	记录
				adapter.notifyDataSetChanged();
				AppUtils.setListViewHeight(listView);
				tipsText.setVisibility(View.GONE);
				footerView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 保存离线胎动到服务器
	 */
	class SaveRecordTask extends AsyncTask<String,Integer,String>{
		/**
		 * The start label uses the default time zone, unlike the GMT mm:ss format of the timer.
		 */
		SimpleDateFormat    dateFormat = new SimpleDateFormat("HH:mm:ss");	//	格式化时间
		private long lengthMillis;
		private String startTimeText;
		private JSONObject response;									//	响应

		public SaveRecordTask() {
			// Captured on the calling thread when the task is built. With remainingMillis
			// 2,400,000 the length is 1,200,000 ms, which is twenty minutes.
			lengthMillis = 1000 * 60 * 60 - remainingMillis;
			startTimeText = dateFormat.format(new Date(startTime));
		}
		@Override
		protected String doInBackground(String... params) {
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			String uid = prefStore.getString("uid");
			String userToken = prefStore.getString("userId");
			if(uid.equals("none")){
				uid = "0";
			}
			try {
				entity.addPart("userid", new StringBody(uid + "",Charset.forName("UTF-8")));
				entity.addPart("token", new StringBody(userToken + "",Charset.forName("UTF-8")));
				entity.addPart("click", new StringBody(clickCount + "",Charset.forName("UTF-8")));
				entity.addPart("realclick", new StringBody(realClickCount + "",Charset.forName("UTF-8")));
				entity.addPart("start", new StringBody(startTimeText,Charset.forName("UTF-8")));
				entity.addPart("length", new StringBody(lengthMillis + "",Charset.forName("UTF-8")));
				response = netClient.post("QuickSave", entity);// 上传数据
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A missing error field defaults to 1 and counts as a failure; only an explicit 0
			// means success.
			if(response == null || response.optInt("error",1)!=0){	//	失败
				AppUtils.showToast(thisActivity, "保存记录失败，请检查您的网络");
			}else{	//	成功
				AppUtils.showToast(thisActivity, "保存成功");
				//	重置信息
				realClickCount = 1;
				clickCount = 1;
				remainingMillis = 1000 * 60 * 60;
				//	刷新数据
				page = 0;
				new LoadRecordsTask().execute("");
			}
		}
	}

	/**
	 * 根据id删除在线记录
	 */
	class DeleteRecordTask extends AsyncTask<String,Integer,String>{
		private int recordId;
		private JSONObject response;									//	响应

		public DeleteRecordTask(int recordId) {
			this.recordId = recordId;
		}
		@Override
		protected String doInBackground(String... params) {
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			String uid = prefStore.getString("uid");
			String userToken = prefStore.getString("userId");
			if(uid.equals("none")){
				uid = "0";
			}
			try {
				entity.addPart("userid", new StringBody(uid + "",Charset.forName("UTF-8")));
				entity.addPart("token", new StringBody(userToken + "",Charset.forName("UTF-8")));
				entity.addPart("id", new StringBody(recordId + "",Charset.forName("UTF-8")));
				response = netClient.post("QuickDelete", entity);		//	上传数据
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(response != null)
			{
				// Here optInt defaults to 0, so a response without an error field counts as
				// success, unlike in SaveRecordTask.
				if(response.optInt("error")==0){	//	成功
					AppUtils.showToast(thisActivity, "删除成功~");
					//	刷新数据
					page = 0;
					new LoadRecordsTask().execute("");
				}else{
					AppUtils.showToast(thisActivity, response.optString("msg"));
				}
			}else{
				AppUtils.showToast(thisActivity, "连接服务器失败，请重试~");
			}
		}
	}
}
