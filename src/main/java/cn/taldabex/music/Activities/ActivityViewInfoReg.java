/*
 * Lets the user sign up for the activity named by the "aid" intent extra. On load, a background
 * task fetches the activity's settings from the server. The result shows or hides the sex, time
 * and address fields, fills in an earlier registration and records whether login is needed. The
 * sex, time and due-date fields take no keyboard input: each opens the same three wheel views, and
 * the wheelMode field decides which field a wheel change writes to. Submitting checks the form and
 * posts it; if the server answers that an SMS code is required, later submissions go to the
 * code-checking request with the code attached.
 */
package cn.taldabex.music.Activities;

import app.common.data.local.prefs.PrefsStore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.R;
import cn.taldabex.music.User.UserLoginActivity;

import com.baidu.mobstat.StatService;

import java.nio.charset.Charset;
import java.util.Calendar;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityViewInfoReg extends BasicActivity{

    private ApiClient netClient;
	private EditText phoneInput;            //手机
	private EditText checkCodeInput;        //验证码
	private EditText addressInput;          //地址
	private EditText nameInput;             //姓名
	private EditText sexInput;              //性别
	private EditText expectedDateInput;     //预产期
	private EditText ampmInput;             //时间
	private TextView titleView;             //标题
	/**
	 * Set from the "param" object of the activity response; its "ampm" and "sex" values become
	 * ampmRequired and sexRequired.
	 */
	private JSONObject paramJson;           //活动细则
	private JSONObject historyJson;           //历史报名信息
	private String activityId;              //活动ID
	/**
	 * 1 when the loaded activity asks for a time; it both shows the field and makes submit()
	 * reject an empty one and send it as paramampm.
	 */
	private int ampmRequired;                 //是否显示时间
	private int sexRequired;                //是否显示性别
	/**
	 * Only assigned after the activity loads and is not ended; until then it is false, so submit()
	 * does not demand an address.
	 */
	private boolean addressRequired;        //是否显示地址
	private String ampm = "上午" ;             //默认时间为上午
	/**
	 * Turned on when a submit response carries validate=1; while true, submit() requires the code
	 * field and the task posts to the code-checking request instead of the first one.
	 */
	private boolean validateRequired =  false; //是否需要短信验证码
	private String babySex = "男宝宝" ;
	/**
	 * Taken from f_is_login in the activity info; while it is 1 the submit button sends a
	 * logged-out user to the login screen. It stays 0 until the activity has loaded.
	 */
	private int loginRequired;

	private SubmitRegistrationTask submitTask; //发送数据
	private InputMethodManager imm;           //软键盘管理
	/**
	 * Each main-wheel listener compares this with its own mode, so a listener left on the shared
	 * wheel after its field lost focus cannot overwrite another field.
	 */
	private int wheelMode =  0;                                 //滚轴模式：0-上午/下午 1-宝宝性别 2-预产期

	private PrefsStore preferences;
    private WheelView mainWheel;
    private WheelView secondWheel;
    private WheelView thirdWheel;
	private LinearLayout wheelContainer;          //滚轴依赖窗口：用于通用设置属性！

	/**
	 * 获取头部的自定义效果
	 */
	@Override
	public TopWidget getTopWidget() {
		// Builds the title bar with both side views and a fixed heading; the activity's own title
		// from the server goes into titleView instead.
		TopWidget tw = new TopWidget(thisActivity);
		tw.initLeftView();
		tw.initRightView();
		tw.setTitle("活动报名");
		return tw;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {

	}
    @Override
    public void onLoadMore() {
    }

	/**
	 * 初始化界面并加载活动信息
	 */
	@Override
	public void onLoader() {

		preferences = new PrefsStore(thisActivity);

		//获取预产期
		String birthday =  preferences.getString("bithdayText");
		// 没有完整日期（如"none"）时按未设置处理
		if (birthday == null || birthday.indexOf("-") == birthday.lastIndexOf("-")) {
			// A saved value with fewer than two dashes, including one with no dash at all, falls
			// back to the all-zero date, which showDateWheel turns into 1980-01-01.
			birthday = "0000-00-00";
		}
		// Splits on the first and last dash: for "2016-03-15" the first dash is at index 4, so
		// year is "2016", month runs from index 5 to the dash at 7 giving "03", and day is "15".
		year = birthday.substring(0,birthday.indexOf("-", 0));
		month = birthday.substring(birthday.indexOf("-", 0)+1, birthday.indexOf("-", birthday.indexOf("-", 0)+1));
		day = birthday.substring(birthday.lastIndexOf("-")+1, birthday.length());

		netClient = new ApiClient(thisActivity);
		//获取上级界面上的参数
		activityId = getIntent().getStringExtra("aid");

		/**
		 * 获取界面上的内容
		 */
		titleView = (TextView) thisActivity.findViewById(R.id.titletext);
	    phoneInput = (EditText) thisActivity.findViewById(R.id.phoneInput);
	    checkCodeInput = (EditText) thisActivity.findViewById(R.id.ValidateCode);
		nameInput = (EditText) thisActivity.findViewById(R.id.name);
		sexInput = (EditText) thisActivity.findViewById(R.id.sex);
		ampmInput = (EditText) thisActivity.findViewById(R.id.timeInput);
		expectedDateInput = (EditText)thisActivity.findViewById(R.id.DueDate);

		// A real saved date is only shown as a hint, so an untouched due-date field is still empty
		// and fails the due-date check in submit().
		PrefsStore prefs = new PrefsStore(thisActivity);
		if (prefs.getString("bithdayText")!= null
			&& !prefs.getString("bithdayText").equals("none")
			&& !prefs.getString("bithdayText").equals("0000-00-00")) {
			expectedDateInput.setHint( prefs.getString("bithdayText"));
		}

		addressInput = (EditText) thisActivity.findViewById(R.id.addressInput);

		// Hidden until a submit response asks for an SMS code.
		checkCodeInput.setVisibility(View.GONE);

		//获取活动界面
		loadActivity();

		final Button submitButton = (Button) thisActivity.findViewById(R.id.SubmitRegistration);
		submitButton.setOnClickListener (new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// loadActivity() only starts the request, so if the button is pressed before the
				// response arrives loginRequired is still 0 and no login check is made.
				if(loginRequired == 1){
					if(!AppUtils.isLoggedIn(thisActivity)){
				    	 Intent it=new Intent();
				    	 it.setClass(thisActivity, UserLoginActivity.class);
						 thisActivity.startActivity(it);
				    	 return;
					}
				}

				submit();
			}
			});

		/**
		 * 处理软键盘
		 */
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    // TYPE_NULL keeps the soft keyboard from opening. A focus change and a click both open the
	    // date wheel, because clicking a field that already has focus fires no focus change.
	    expectedDateInput.setInputType(InputType.TYPE_NULL);
	    expectedDateInput.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// getCurrentFocus() is the field that just gained focus; its window token is
					// used to close any keyboard that is open.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					showDateWheel();
				}else{
					// Losing focus hides the panel but does not remove the main wheel's listener;
					// the wheelMode checks keep that listener from acting once another field takes
					// over.
					wheelContainer.setVisibility(View.GONE);
					secondWheel.setVisibility(View.GONE);
					thirdWheel.setVisibility(View.GONE);
				}
			}
	    });

	    expectedDateInput.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDateWheel();
			}
	    });

		sexInput.setInputType(InputType.TYPE_NULL);
		sexInput.setOnFocusChangeListener(
			new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						sexWheel();

					}else{
						wheelContainer.setVisibility(View.GONE);
						secondWheel.setVisibility(View.GONE);
						thirdWheel.setVisibility(View.GONE);
					}
				}
			}
		);

		sexInput.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
					sexWheel();
			}
		});
		// The time field has only a click handler, so moving focus onto it does not open its
		// wheel.
		ampmInput.setInputType(InputType.TYPE_NULL);
		ampmInput.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
						showAmPmWheel();
				}
		});

	}

    @Override
    public boolean isUseAccount() {
        return false;
    }

	/**
	 * 关于百度数据传输的过程啊！
	 */
	@Override
    public void onPause() {
        super.onPause();
        StatService.onPause(thisActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(thisActivity);
    }

	/********************************************Event & Handler*************************************************/

	public void sexWheel(){
		//设置滚轴模式
		wheelMode = 1;
		// The field is reset to the same entry the wheel is placed on below, so field and wheel
		// agree before any change.
		sexInput.setText("未出生");

	    // Only the first wheel is used for a single-choice list; the month and day wheels are
	    // hidden.
	    mainWheel = (WheelView)thisActivity.findViewById(R.id.year); 
	    secondWheel = (WheelView)thisActivity.findViewById(R.id.month); 
	    thirdWheel = (WheelView)thisActivity.findViewById(R.id.day); 
	    secondWheel.setVisibility(View.GONE);
	    thirdWheel.setVisibility(View.GONE);
	    wheelContainer = (LinearLayout) thisActivity.findViewById(R.id.dateWheel);
		Button cancelButton = (Button) thisActivity.findViewById(R.id.closeDateSet);
		wheelContainer.setVisibility(View.VISIBLE);


		// The loop selects index 2, the last of the three entries.
		final String wheelValue[] = new String[]{"男宝宝","女宝宝","未出生"};
		mainWheel.setVisibleItems(5);	
		mainWheel.setAdapter(new ArrayWheelAdapter<String>(wheelValue));
		for(int i=0; i<3; i++){
			if(wheelValue[i].equals("未出生"))
				mainWheel.setCurrentItem(i);
		}
		
		// Attached after setCurrentItem, so placing the wheel does not itself fire this listener.
		final OnWheelChangedListener listener = new OnWheelChangedListener(){ 	
	  		public void onChanged(WheelView wheel, int oldValue, int newValue) { 
	    		// 更新item的内容 
				if(wheelMode == 1){
		    		babySex = wheelValue[newValue];
					sexInput.setText(babySex);
				}
	  		}
		};

		mainWheel.addChangingListener(listener);
		// Each open replaces the close button's handler. Closing hides the panel and detaches this
		// call's listener, so repeated opens do not pile listeners on the main wheel.
		cancelButton.setOnClickListener(
			new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					wheelContainer.setVisibility(View.GONE);
					if(babySex == null && wheelMode == 1){
						babySex = "未出生";
						sexInput.setText(babySex);
					}
					mainWheel.removeChangingListener(listener); 
				}
			});
	}

	/**
	 * 加载活动信息
	 */
	private void loadActivity() {

		//异步加载
		if (AppUtils.isNetworkAvailable(thisActivity)) {
			LoadActivityTask task = new LoadActivityTask();
			// The empty-string argument is not read by doInBackground.
			task.execute("");
		} else {
			// Without a network the activity is never loaded, so the required flags keep their
			// defaults.
			AppUtils.showToast(thisActivity, "无法连接至服务器，请先检查您的网络");

			return;
		}
	}

	/**
	 * Opens the login screen when no user is logged in; the return only ends this method, and the
	 * registration screen stays open underneath.
	 */
	private void checkLogin(){
		if(!AppUtils.isLoggedIn(thisActivity)){
	    	 Intent it=new Intent();
	    	 it.setClass(thisActivity, UserLoginActivity.class);
			 thisActivity.startActivity(it);
	    	 return;
		}
	}
	/**
	 * Works like sexWheel with mode 0: the field is reset to the morning entry and the wheel is
	 * placed on index 0 before its listener is attached.
	 */
	public void showAmPmWheel(){
		wheelMode = 0;
		ampmInput.setText("上午");
	    mainWheel = (WheelView)thisActivity.findViewById(R.id.year); 
	    secondWheel = (WheelView)thisActivity.findViewById(R.id.month); 
	    thirdWheel = (WheelView)thisActivity.findViewById(R.id.day); 
	    secondWheel.setVisibility(View.GONE);
	    thirdWheel.setVisibility(View.GONE);
	    wheelContainer = (LinearLayout) thisActivity.findViewById(R.id.dateWheel);
		Button cancelButton = (Button) thisActivity.findViewById(R.id.closeDateSet);
		wheelContainer.setVisibility(View.VISIBLE);

		final String wheelValue[] = new String[]{"上午","下午"};
		mainWheel.setVisibleItems(5);	
		mainWheel.setAdapter(new ArrayWheelAdapter<String>(wheelValue));
		for(int i=0; i<2; i++){
			if(wheelValue[i].equals("上午"))
				mainWheel.setCurrentItem(i);
		}
		
		final OnWheelChangedListener listener = new OnWheelChangedListener(){ 	
	  		public void onChanged(WheelView wheel, int oldValue, int newValue) { 
	    		// 更新item的内容 
				if(wheelMode == 0){
		    		ampm = wheelValue[newValue];
					ampmInput.setText(ampm);
				}
	  		}
		};
		mainWheel.addChangingListener(listener); 
		
		cancelButton.setOnClickListener(
				new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						wheelContainer.setVisibility(View.GONE);
						if(ampm == null && wheelMode == 0){
							ampm = "上午";
							ampmInput.setText(ampm);
						}
						mainWheel.removeChangingListener(listener); 
					}
				});
	}

	/**
	 * 显示时间滚轮
	 * 处理思路：根据年份、月份和具体日期进行
	 * 覆盖了自己的"预产期"信息
	 */
	private String year;
	/**
	 * Text parts of the due date. They are first parsed from the saved date in onLoader, then
	 * updated by the wheels, and joined as year-month-day into the due-date field.
	 */
	private String month;
	private String day;
	/**
	 * Kept in fields so the previous month and day listeners can be removed when the date wheel
	 * opens again; the year listener is removed only by the close button.
	 */
	private OnWheelChangedListener monthListener;
	private OnWheelChangedListener dayListener;

	public void showDateWheel(){
		wheelMode = 2;

		// Zero parts from the fallback date become the first entry of each wheel, so 0000-00-00
		// becomes 1980-01-01.
		if(year.equals("0000"))
			year = "1980";
		if(month.equals("00"))
			month = "01";
		if(day.equals("00"))
			day = "01";
		final Calendar c = Calendar.getInstance();  

	    mainWheel = (WheelView)thisActivity.findViewById(R.id.year); 
	    secondWheel = (WheelView)thisActivity.findViewById(R.id.month); 
	    thirdWheel = (WheelView)thisActivity.findViewById(R.id.day); 
	    secondWheel.setVisibility(View.VISIBLE);
	    thirdWheel.setVisibility(View.VISIBLE);
	    wheelContainer = (LinearLayout) thisActivity.findViewById(R.id.dateWheel);
		Button cancelButton = (Button) thisActivity.findViewById(R.id.closeDateSet);

		wheelContainer.setVisibility(View.VISIBLE);

		final String yearValue[] = new String[]{"1980","1981","1982","1983","1984","1985","1986","1987","1988","1989",
				"1990","1991","1992","1993","1994","1995","1996","1997","1998","1999",
				"2000","2001","2002","2003","2004","2005","2006","2007","2008","2009",
				"2010","2011","2012","2013","2014","2015","2016","2017","2018","2019"};
		mainWheel.setVisibleItems(5);	
		mainWheel.setAdapter(new ArrayWheelAdapter<String>(yearValue));
		// The year wheel holds 40 entries, 1980 through 2019; a year outside that range, such as
		// 1975, matches nothing and setCurrentItem is not called.
		for(int i=0; i<40; i++){
			if(yearValue[i].equals(""+year) && wheelMode == 2){
				mainWheel.setCurrentItem(i);
			}
		}
		
		// A year change rewrites the whole field from the three stored parts, filling month or day
		// from the calendar only if one of them is null.
		final OnWheelChangedListener listener = new OnWheelChangedListener(){ 	
	  		public void onChanged(WheelView wheel, int oldValue, int newValue) { 
	    		// 更新item的内容 
				if(wheelMode == 2){
		    		year = yearValue[newValue];
		    		if(month == null){
		    			month = c.get(Calendar.MONTH)+"";
		    		}
		    		if(day == null){
		    			day = c.get(Calendar.DAY_OF_MONTH)+"";
		    		}
					expectedDateInput.setText(year +"-"+month+"-"+day);
				}
	  		}
		};
		mainWheel.addChangingListener(listener);

		
		/**
		 * monthValue，月
		 */
		final String monthValue[] = new String[]{"01","02","03","04","05","06",
									"07","08","09","10","11","12"};
		secondWheel.setVisibleItems(5);		
		secondWheel.setAdapter(new ArrayWheelAdapter<String>(monthValue));
		if(monthListener != null)
			secondWheel.removeChangingListener(monthListener);
		monthListener = new OnWheelChangedListener(){ 	
	  		public void onChanged(WheelView wheel, int oldValue, int newValue) { 
	    		// 更新item的内容 
	    		month = monthValue[newValue];
	    		if(day == null && wheelMode == 2){
	    			day = c.get(Calendar.DAY_OF_MONTH)+"";
	    		}
				expectedDateInput.setText(year +"-"+month+"-"+day);
	  		}
		};
		// This listener is attached before the wheel is placed, so any change event raised by
		// setCurrentItem already writes year-month-day into the field.
		secondWheel.addChangingListener(monthListener);
		for(int i=0; i<12; i++){
			if(monthValue[i].equals(""+month))
				secondWheel.setCurrentItem(i);
		}

		// The day list is fixed at 31 entries and does not depend on the month wheel.
		final String dayValue[] = new String[]{"01","02","03","04","05","06",
				"07","08","09","10","11","12","13","14","15","16",
				"17","18","19","20",
				"21","22","23","24","25","26","27","28","29","30","31"};

		thirdWheel.setVisibleItems(5);		
		thirdWheel.setAdapter(new ArrayWheelAdapter<String>(dayValue)); 
		if(dayListener != null)
			thirdWheel.removeChangingListener(dayListener);
		dayListener = new OnWheelChangedListener(){ 	
	  		public void onChanged(WheelView wheel, int oldValue, int newValue) { 
	    		// 更新item的内容 
	    		day = dayValue[newValue];
	    		if(month == null){
	    			month = c.get(Calendar.MONTH)+"";
	    		}
	    		if(year == null){
	    			year = c.get(Calendar.YEAR)+"";
	    		}
				expectedDateInput.setText(year +"-"+month+"-"+day);
	  		}
		};
		thirdWheel.addChangingListener(dayListener);
		for(int i=0; i<31; i++){
			if(dayValue[i].equals(""+day))
				thirdWheel.setCurrentItem(i);
		}

		// Closing hides all three wheels but detaches only the year listener; the month and day
		// listeners stay until the next open replaces them.
		cancelButton.setOnClickListener(
				new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						wheelContainer.setVisibility(View.GONE);
						secondWheel.setVisibility(View.GONE);
						thirdWheel.setVisibility(View.GONE);
						if(year == null || month == null || day == null){
							year = c.get(Calendar.YEAR)+"";
							month = c.get(Calendar.MONTH)+"";
							day = c.get(Calendar.DAY_OF_MONTH)+"";

							expectedDateInput.setText(year +"-"+month+"-"+day);
						}

						mainWheel.removeChangingListener(listener); 
					}
				});
	}

	public void submit(){
		// Hides the keyboard first, using the window token of whichever view has focus.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		if (AppUtils.isNetworkAvailable(thisActivity)) {
			String phone = phoneInput.getText().toString().trim();
            if (phone.length() == 0) {

                AppUtils.showToast(thisActivity, "手机号码不能为空");

                return;
            }
            // Only length is checked: empty text and text over 11 characters are rejected, and
            // anything from 1 to 11 characters passes.
            if (phone.length() > 11) {

                AppUtils.showToast(thisActivity, "手机号码不合法");
                return;
            }
			if (nameInput.getText().length() == 0) {

                AppUtils.showToast(thisActivity, "姓名不能为空");

                return;
            }
			if (expectedDateInput.getText().length() == 0) {

                AppUtils.showToast(thisActivity, "预产期不能为空");

                return;
            }
			// The address is demanded only when the loaded activity set f_is_address to 1.
			if (addressInput.getText().length() == 0 && addressRequired) {
                AppUtils.showToast(thisActivity, "收件地址不能为空");

                return;
            }

            // The code is demanded only after an earlier response turned validateRequired on.
            if (validateRequired && checkCodeInput.getText().length() == 0) {

                AppUtils.showToast(thisActivity, "验证码不能为空");

                return;
            }

			// Sex and time use the flags from the activity's param object, so a field whose flag
			// is not 1 is never checked.
			if(sexRequired == 1 && sexInput.getText().length() == 0){
                AppUtils.showErrorToast(thisActivity,"宝宝性别不能为空");

				return;
			}
			if(ampmRequired == 1 && ampmInput.getText().length() == 0){
                AppUtils.showErrorToast(thisActivity,"参与时间不能为空");


                return;
			}
			// A new task is created for each submit, because an AsyncTask instance can be executed
			// only once.
			submitTask = new SubmitRegistrationTask();
			submitTask.execute("");
		} else {
            AppUtils.showToast(thisActivity, "请将您手机的移动数据或WIFI打开");

			return;
		}

	}

	/**
	 * Posts the form on a background thread and handles the answer on the UI thread.
	 * doInBackground returns null on every path, so the server's reply travels through the
	 * response field instead.
	 */
	private class SubmitRegistrationTask extends AsyncTask<String, Integer,String>{


		JSONObject response;
		private LoadingDialog progressDialog;

		
			@Override
		protected String doInBackground(String... params) { 
			try {
					// The stored userId is sent as token, and uid is sent as userid.
					PrefsStore prefs = new PrefsStore(thisActivity);
					String token = prefs.getString("userId");	//我的UserID
					String uid = prefs.getString("uid");	//我的UID
					ApplicationInfo appInfo = thisActivity.getPackageManager()
							.getApplicationInfo(getPackageName(),
									PackageManager.GET_META_DATA);
					// If the manifest has no meta-data, getString throws; the exception is caught
					// below and no request is sent.
					String channel = appInfo.metaData.getString("BaiduMobAd_CHANNEL");

					// Text parts are UTF-8 so Chinese names and addresses keep their characters;
					// "from" is always 2.
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					entity.addPart("channel", new StringBody(channel));
					entity.addPart("userid", new StringBody(uid, Charset.forName("UTF-8")));
					entity.addPart("topicid", new StringBody(activityId, Charset.forName("UTF-8")));
					entity.addPart("name", new StringBody(nameInput.getText().toString(), Charset.forName("UTF-8")));	
					entity.addPart("expected", new StringBody(expectedDateInput.getText().toString(), Charset.forName("UTF-8")));		
					entity.addPart("from", new StringBody("2", Charset.forName("UTF-8")));	
					entity.addPart("phone", new StringBody(phoneInput.getText().toString(), Charset.forName("UTF-8")));
					entity.addPart("address", new StringBody(addressInput.getText().toString(), Charset.forName("UTF-8")));
					entity.addPart("token", new StringBody(token, Charset.forName("UTF-8")));
					if(ampm != null && sexRequired == 1)
						entity.addPart("paramsex", new StringBody(sexInput.getText().toString(), Charset.forName("UTF-8")));	// 宝宝性别
					if(ampm != null && ampmRequired == 1)
						entity.addPart("paramampm", new StringBody(ampmInput.getText().toString() ,Charset.forName("UTF-8")));	// 上午

					// year is never null after onLoader's parsing, so paramdate carries the same
					// text as expected.
					if(year!=null)
						entity.addPart("paramdate", new StringBody(expectedDateInput.getText().toString(), Charset.forName("UTF-8")));	//预产期
					
					entity.addPart("paramname", new StringBody(nameInput.getText().toString(), Charset.forName("UTF-8")));	
	
					// The first submit goes to sendsmsmore. After the server asks for a code, the
					// next submit adds checknum and goes to validatemore.
					if(validateRequired){
						entity.addPart("checknum", new StringBody(checkCodeInput.getText().toString(), Charset.forName("UTF-8")));	
						response = netClient.post("validatemore", entity);
					}else{
						response = netClient.post("sendsmsmore", entity);
					}
				} catch (Exception e) {
					// Any failure, including a network error, leaves response null, which
					// onPostExecute reports as a connection failure.
					e.printStackTrace();
				}
			return null;
			}
			
			@Override
			protected void onCancelled() {
				super.onCancelled();
				AppUtils.dismissLoading(thisActivity,progressDialog);

			};

			@Override
			protected void onPreExecute() {
				progressDialog = AppUtils.showLoadingDialog(thisActivity);
			};


			@Override
			protected void onPostExecute(String result) {
				if(response != null) {	
					// error starts at 1, so a response without an integer error field counts as a
					// failure and shows its msg.
					int error = 1;
					try {
						error = response.getInt("error");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (error == 0) {
						// validate=1 means an SMS code was sent. The code field is shown and
						// focused, and the phone field is locked so the number cannot change
						// between the two requests.
						if(response.optInt("validate") == 1){
                            AppUtils.showToast(thisActivity, "验证码已发送到您的手机，请填写验证码完成报名！");
                            validateRequired = true;
							checkCodeInput.setVisibility(View.VISIBLE);

							phoneInput.setEnabled(false);
							checkCodeInput.setFocusable(true);
							checkCodeInput.setFocusableInTouchMode(true);
							checkCodeInput.requestFocus();
							checkCodeInput.requestFocusFromTouch();
						}else{
							validateRequired = false;
							// Only successid values 1 to 4 show a message; any other value only
							// closes the loading dialog.
							switch (response.optInt("successid")){
							case 1://过手机验证并报名成功
								AppUtils.showMessage(thisActivity, "手机认证和活动报名成功!",true);
								break;
							case 2://已经报名
								AppUtils.showMessage(thisActivity, "您已经报名成功，请等待通知！",true);
								break;
							case 3:
								AppUtils.showMessage(thisActivity, "您已经成功报名，请等待通知！",true);
								break;
							case 4://数据异常
								AppUtils.showMessage(thisActivity, "获取信息异常",true);
								break;
							}
						}		
					} else {
                        AppUtils.showToast(thisActivity, response.optString("msg"));

                    }
				} else {

                    AppUtils.showErrorToast(thisActivity, "连接服务器失败");

                }

				// The dialog is closed on every path through this method.
				AppUtils.dismissLoading(thisActivity,progressDialog);

			}
			
			
		}
	
	/**
	 * Fetches the activity definition through send rather than post, adding the user id when
	 * logged in, then applies the returned param, history and info objects to the form.
	 */
	class LoadActivityTask extends AsyncTask<String, Integer,String>{
		JSONObject response;
		private LoadingDialog progressDialog;
		
			@Override
		protected String doInBackground(String... params) {
			try {
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				entity.addPart("activityid", new StringBody(activityId, Charset.forName("UTF-8")));
				if(AppUtils.isLoggedIn(thisActivity)){
					String uid = new PrefsStore(thisActivity).getString("uid");
					entity.addPart("userid", new StringBody(uid, Charset.forName("UTF-8")));
				}
						
				response = netClient.send("GetActivityById", entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = AppUtils.showLoadingDialog(thisActivity);

			super.onPreExecute();
		};


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(response != null) {	
				// Unlike the submit task, optInt gives 0 for a missing error field, so such a
				// response is treated as success.
				if (response.optInt("error") == 0) {
						String detail = response.optString("history");

						if(detail==null||detail.length()==0||detail.equals("null"))
						{
						}
					paramJson = response.optJSONObject("param");
				    historyJson = response.optJSONObject("history");
					// These flags control both whether the fields are visible and whether submit()
					// checks them.
					ampmRequired = paramJson.optInt("ampm");
					sexRequired =  paramJson.optInt("sex");
					if(ampmRequired == 1){
						ampmInput.setVisibility(View.VISIBLE);
					}else{
						ampmInput.setVisibility(View.GONE);
					}
					if(sexRequired == 1){
						sexInput.setVisibility(View.VISIBLE);
					}else{
						sexInput.setVisibility(View.GONE);
					}



					// Fields are filled from an earlier registration. For name, date and sex the
					// literal text "null" is skipped, while phone, address and time are copied as
					// returned.
					if(historyJson!=null) {
						phoneInput.setText(historyJson.optString("phone"));

						if(!historyJson.optString("name").equals("null"))
                            nameInput.setText(historyJson.optString("name"));
						if(!historyJson.optString("date").equals("null"))
							expectedDateInput.setText(historyJson.optString("date"));
						addressInput.setText(historyJson.optString("address"));

						if(!historyJson.optString("sex").equals("null"))
							sexInput.setText(historyJson.optString("sex"));
						ampmInput.setText(historyJson.optString("ampm"));
					}

					JSONObject info = response.optJSONObject("info");
				    titleView.setText(info.optString("f_title"));
				    int stateid = info.optInt("f_is_end");
				    loginRequired = info.optInt("f_is_login");
				    
				    // A logged-out user is sent to login right away here, and again on each submit
				    // because loginRequired is kept.
				    if(loginRequired ==  1){
				    	checkLogin();
				    }
				    // For an ended activity only the message is shown; addressRequired is left
				    // unchanged.
				    if(stateid == 1){
				    	AppUtils.showMessage(thisActivity, "很抱歉，活动已经结束",true);
				    }else{
				    	if(info.optInt("f_is_address") == 1){
				    		addressRequired = true;
				    		addressInput.setVisibility(View.VISIBLE);
				    	}else{
					    	addressRequired = false;
				    		addressInput.setVisibility(View.GONE);
				    	}
				    }

				} else {
					AppUtils.showToast(thisActivity, response.optString("msg"));
				}
			} else {
				AppUtils.showErrorToast(thisActivity, "连接服务器失败");
			}

			AppUtils.dismissLoading(thisActivity, progressDialog);

		}
		
		
	}

	@Override
	public int getLayout() {
		return R.layout.activity_registration;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}
	
}
