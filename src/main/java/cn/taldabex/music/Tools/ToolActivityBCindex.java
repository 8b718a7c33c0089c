/*
 * Shows one ultrasound measure for a week, reading its id, name, unit and normal range from the
 * launching intent. It fetches the saved value and an HTML explanation from the server and lets a
 * logged-in user pick a new value on two wheels and save it. initRange builds the wheel choices
 * from the range limits. BtypeFetchTask fills the value text and splits the value through
 * parseValue, and showPicker uses those parts as the wheels' starting positions. BtypeSaveTask
 * posts the chosen value, relabels it against the range and asks the ToolActivityBC instance, if
 * one exists, to refresh.
 */
package cn.taldabex.music.Tools;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.R;
import cn.taldabex.music.User.UserLoginActivity;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

import app.common.data.local.prefs.PrefsStore;

public class ToolActivityBCindex extends BasicActivity{
	
	private LinearLayout pickerLayout;
	private RelativeLayout contentLayout;
	
	private ImageView editIcon;   //编辑控件的按钮
	/**
	 * Sent as "id" when fetching and as "ultrid" when saving. Zero means no fetch is started.
	 */
	private int ultrasonicId; 	 //超声id值
	private TextView valueText;	 //数值显示
	
	/**
	 * Integer choices run from the whole part of the start limit to the whole part of the end
	 * limit, inclusive. The array stays null in Grid mode or when the end is below the start.
	 */
	private String[] intValues;  //选择器整数值
	/**
	 * Once the range is built, this holds the hundred two-digit strings "00" to "99".
	 */
	private String[] decimalValues;  //选择器小数值
	/**
	 * The wheel listeners update these and the submit button sends them. initRange sets them to
	 * the first wheel entries.
	 */
	private String selectedInt = "0";//选择好的整数值
	private String selectedDecimal = "0";
	/**
	 * parseValue sets these from the fetched value. While they are null, showPicker leaves the
	 * wheels at their default position.
	 */
	private String savedInt = null; //真实保存的整数值
	private String savedDecimal = null;
	/**
	 * In Grid mode both limits stay null, and the fetch task then shows the value with no range
	 * label.
	 */
	private String startLimit;//指标的起始值
	private String endLimit;
	private WebView webView;
	private int week; //第几周
	private String title;
	private TopWidget topWidget;
	@Override
	public int getLayout() {
		return R.layout.b_c;
	}

	@Override
	public TopWidget getTopWidget(){
		// The widget is kept in the field so onLoader can set its title, while null is returned to
		// the base class. This must run before onLoader uses topWidget.
		topWidget = new TopWidget(thisActivity);
		topWidget.init();
		return null;
	}

	@Override
	public void onLoader() {
		webView = (WebView) findViewById(R.id.index_web);
		contentLayout = (RelativeLayout) findViewById(R.id.bcindex_content);
		pickerLayout = (LinearLayout) findViewById(R.id.ll_bc_picker);
		editIcon = (ImageView) thisActivity.findViewById(R.id.iv_input_icon_submit);
		valueText = (TextView) thisActivity.findViewById(R.id.tv_bc_value);
		// Outside Grid mode, week and an id come from the intent. In Grid mode both areas are
		// hidden and week stays 0.
		if(!getIntent().getBooleanExtra("Grid", false)){
			week = getIntent().getIntExtra("week", 0);
			ultrasonicId = getIntent().getIntExtra("f_id", 0);
		}else{
			contentLayout.setVisibility(View.GONE);
			pickerLayout.setVisibility(View.GONE);
		}
		// This read runs in both modes and replaces the "f_id" value read above, so requests
		// always use "f_ultrasonic_id".
		ultrasonicId = getIntent().getIntExtra("f_ultrasonic_id",0);
		topWidget.setTitle(getIntent().getStringExtra("f_name"));
		if(ultrasonicId!=0){
			fetchData();
		}
		// initRange runs right after the fetch task is started and sets the limits that the task's
		// onPostExecute compares the value against.
		initRange();
	}
	
	/**
	 * 展示picker
	 */
	private void showPicker(){
		WheelView intWheel = (WheelView) thisActivity.findViewById(R.id.bc_finger_int);
        WheelView decimalWheel = (WheelView) thisActivity.findViewById(R.id.bc_finger_decimal);
        WheelView emptyWheel = (WheelView) thisActivity.findViewById(R.id.bc_finger_empty);
        emptyWheel.setVisibility(View.GONE);
        final LinearLayout panel = (LinearLayout) thisActivity.findViewById(R.id.bc_choose_panel);
        Button cancel = (Button) thisActivity.findViewById(R.id.bottom_cancel);
        Button submit = (Button) thisActivity.findViewById(R.id.bottom_submit);
        TextView unitText = (TextView) thisActivity.findViewById(R.id.bc_choose_unit);
        // title is set only by a finished fetch, so the label shows null before then.
        unitText.setText(title +"("+getIntent().getStringExtra("f_unit")+")");
        panel.setVisibility(View.VISIBLE);
        
        //显示5行
        intWheel.setVisibleItems(5);
        
        // Both arrays must already exist, and initRange builds them only outside Grid mode.
        intWheel.setAdapter(new ArrayWheelAdapter<String>(intValues));
        decimalWheel.setAdapter(new ArrayWheelAdapter<String>(decimalValues));
		
		// These listeners record the selection. They are removed when the panel is cancelled or
		// submitted, so each call to showPicker adds only one pair.
		final OnWheelChangedListener intSelectListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView arg0, int arg1, int arg2) {
				selectedInt = intValues[arg2];
			}
		};
		intWheel.addChangingListener(intSelectListener);

		final OnWheelChangedListener decimalSelectListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView arg0, int arg1, int arg2) {
				selectedDecimal = decimalValues[arg2];
			}
		};
		decimalWheel.addChangingListener(decimalSelectListener);
		
		
		final OnWheelChangedListener intChangeListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView arg0, int arg1, int arg2) {
				//显示当前选择的数值
				valueText.setText(intValues[arg2]+"."+selectedDecimal);
			}
		};
		final OnWheelChangedListener decimalChangeListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView arg0, int arg1, int arg2) {
				//显示当前选择的数值
				valueText.setText(selectedInt+"."+decimalValues[arg2]);
			}
		};
		
		intWheel.addChangingListener(intChangeListener);
		decimalWheel.addChangingListener(decimalChangeListener);
		
		//设置默认值
		if(savedInt!=null&&savedDecimal!=null){
			for(int i=0;i<intValues.length;i++){
				if(intValues[i].equals(savedInt)){
					intWheel.setCurrentItem(i);
					break;
				}else{
					intWheel.setCurrentItem(0);
				}
			}
			for(int i=0;i<decimalValues.length;i++){
				if(decimalValues[i].equals(savedDecimal)){
					decimalWheel.setCurrentItem(i);
					break;
				}else{
					decimalWheel.setCurrentItem(0);
				}
			}
		}
		
		//取消，提交
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				panel.setVisibility(View.GONE);
				// All four listeners are detached. This keeps the next showPicker from
				// stacking duplicate listeners on top of the new ones.
				intWheel.removeChangingListener(intChangeListener);
				decimalWheel.removeChangingListener(decimalChangeListener);
				intWheel.removeChangingListener(intSelectListener);
				decimalWheel.removeChangingListener(decimalSelectListener);
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The chosen parts are joined by the save task, so "3" and "07" are saved as
				// "3.07".
				saveValue(selectedInt, selectedDecimal);
				panel.setVisibility(View.GONE);
				intWheel.removeChangingListener(intChangeListener);
				decimalWheel.removeChangingListener(decimalChangeListener);
				intWheel.removeChangingListener(intSelectListener);
				decimalWheel.removeChangingListener(decimalSelectListener);
			}
		});
	}
	
	/**
	 * B超指标查询
	 */
	private class BtypeFetchTask extends AsyncTask<Void, Void, Void>{
		/**
		 * doInBackground fills this and onPostExecute reads it. It stays null if the post throws.
		 */
		JSONObject result;
		LoadingDialog dialog;

		@Override
		protected Void doInBackground(Void... arg0) {
			ApiClient api = new ApiClient(thisActivity);
			PrefsStore store = new PrefsStore(thisActivity);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				entity.addPart("id", new StringBody(ultrasonicId+"",Charset.forName("UTF-8")));
				// The user id comes from the stored "uid" preference.
				entity.addPart("userid", new StringBody(store.getString("uid")));
				entity.addPart("week", new StringBody(week+""));
				result = api.post("BtypeById", entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = AppUtils.showLoadingDialog(thisActivity);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			AppUtils.dismissLoadingDialog(thisActivity, dialog);
			// A null result means the request threw an exception or returned nothing. The dialog
			// is still dismissed and a network message is shown.
			if(this.result==null){
				AppUtils.showMessage(thisActivity, "请检查您的网络后重试~", true);
				return;
			}
			// Any nonzero "error" shows the server's "msg" and stops before the view is filled.
			if(this.result.optInt("error")!=0){
				AppUtils.showMessage(thisActivity, this.result.optString("msg"), true);
				return;
			}
			String saveValue = this.result.optString("value");
			if(TextUtils.isEmpty(saveValue)){
				valueText.setVisibility(View.GONE);
			}else{
				// Example: value "3.20" with limits "2.50" and "4.80" parses to 3.2 and shows
				// "3.2（正常）". A value below 2.5 is labelled 偏小 and one above 4.8 is labelled 偏大.
				double doubleValue = Double.parseDouble(saveValue);
				String editValue;
				if(startLimit==null||endLimit==null){
					editValue = doubleValue+"";
				}else if(doubleValue<Double.parseDouble(startLimit)){
					editValue = doubleValue+"（偏小）";
				}else if(doubleValue>Double.parseDouble(endLimit)){
					editValue = doubleValue+"（偏大）";
				}else{
					editValue = doubleValue+"（正常）";
				}
				valueText.setText(editValue);
				// Once a value exists the edit icon is hidden, but tapping the value text still
				// opens the picker.
				editIcon.setVisibility(View.GONE);
				parseValue(saveValue);
			}
			// This title also forms the picker's unit label in showPicker.
			title = this.result.optString("title");
			TextView textView = (TextView) thisActivity.findViewById(R.id.tv_browser_title);
			textView.setText(title);
			String sHTML = this.result.optString("sHTML");
			if(sHTML!=null){
				webView.loadDataWithBaseURL(null, sHTML, "text/html", "UTF-8", null);
			}
		}
		
	}
	
	
	/**
	 * 进行请求
	 */
	private void fetchData(){
		// When offline, only a message is shown and no task is started.
		if(AppUtils.isNetworkAvailable(thisActivity)){
			new BtypeFetchTask().execute();
		}else{
			AppUtils.showMessage(thisActivity, "请检查您的网络后重试~", true);
		}
	}
	
	/**
	 * 初始化显示内容
	 */
	private void initRange(){
		if(!getIntent().getBooleanExtra("Grid", false)){
			startLimit = getIntent().getStringExtra("f_start_limit");
			endLimit = getIntent().getStringExtra("f_end_limit");
			// Only the whole parts of the limits are used, and each limit must contain a decimal
			// point. "2.50" and "4.80" give start 2 and end 4, so intValues becomes {"2","3","4"}.
			int start = Integer.parseInt(startLimit.substring(0,startLimit.indexOf(".")));
			int end = Integer.parseInt(endLimit.substring(0,endLimit.indexOf(".")));
			int disPart = end - start;
			// If end is below start, no arrays are built and both selections keep "0".
			if(disPart>=0){
				if(disPart!=0){
					intValues = new String[disPart+1];
					for(int i=0;i<intValues.length;i++){
						intValues[i] = ""+(start+i);
					}
				}else{
					// Equal whole parts give a one-entry wheel, for example {"3"} for "3.10" to
					// "3.90".
					if(end==start){
						intValues = new String[1];
						intValues[0] = ""+start;
					}
				}
				decimalValues = new String[100];
				for(int i=0;i<decimalValues.length;i++){
					if(i<10){
						decimalValues[i] = "0"+i;
					}else{
						decimalValues[i] = i+"";
					}
				}
				//设置默认显示
				if(intValues[0]!=null){
					selectedInt = intValues[0];
				}else{
					selectedInt = "0";
				}
				if(decimalValues[0]!=null){
					selectedDecimal = decimalValues[0];
				}else{
					selectedDecimal = "0";
				}
			}
		}
		// The icon and the value text behave the same. A logged-in user gets the picker, and
		// anyone else is sent to the login screen without waiting for a result.
		editIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(AppUtils.isLoggedIn(thisActivity)){
					showPicker();
				}else{
					startActivity(new Intent(thisActivity,UserLoginActivity.class));
				}
			}
		});
		
		valueText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AppUtils.isLoggedIn(thisActivity)){
					showPicker();
				}else{
					startActivity(new Intent(thisActivity,UserLoginActivity.class));
				}
			}
		});
	}
	
	/**
	 * 保存修改的值
	 * @param intString
	 * @param decimalString
	 */
	private void saveValue(String intString,String decimalString){
		// The "" argument is not read by doInBackground.
		new BtypeSaveTask(intString,decimalString).execute("");
	}
	
	/**
	 * B超指标保存
	 */
	private class BtypeSaveTask extends AsyncTask<String, Integer, String>{
		JSONObject result;
		LoadingDialog dialog;
		String intPart;
		String decimalPart;
		public BtypeSaveTask(String intString,String decimalString){
			this.intPart = intString;
			this.decimalPart = decimalString;
		}
		@Override
		protected String doInBackground(String... arg0) {
			ApiClient api = new ApiClient(thisActivity);
			PrefsStore store = new PrefsStore(thisActivity);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				entity.addPart("userid", new StringBody(store.getString("uid")));
				entity.addPart("week", new StringBody(week+""));
				// The value is sent as text, such as "3.07".
				entity.addPart("value", new StringBody(intPart+"."+decimalPart));
				entity.addPart("ultrid", new StringBody(ultrasonicId+""));
				result = api.post("BtypeSave", entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = AppUtils.showLoadingDialog(thisActivity);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			AppUtils.dismissLoadingDialog(thisActivity, dialog);
			// The save counts as a success only for a non-null response whose "error" is 0.
			// Anything else shows 保存失败.
			if(this.result!=null&&this.result.optInt("error")==0){
				AppUtils.showToast(thisActivity, "保存成功");
				
				// Example: "3" and "07" parse to 3.07, which lies inside 2.50 to 4.80 and shows
				// "3.07（正常）". Both limits are parsed here, with no null check.
				double doubleValue = Double.parseDouble(intPart+"."+decimalPart);
				String editValue;
				if(doubleValue<Double.parseDouble(startLimit)){
					editValue = doubleValue+"（偏小）";
				}else if(doubleValue>Double.parseDouble(endLimit)){
					editValue = doubleValue+"（偏大）";
				}else{
					editValue = doubleValue+"（正常）";
				}
				valueText.setText(editValue);
				/**
				 * 改变界面
				 */
				valueText.setVisibility(View.VISIBLE);
				editIcon.setVisibility(View.GONE);
				// Any existing ToolActivityBC instance is refreshed through its static reference
				// after a successful save.
				if(ToolActivityBC.instance!=null){
					ToolActivityBC.instance.refresh();
				}
			}else{
				AppUtils.showToast(thisActivity, "保存失败");
			}
		}
		
	}
	
	/**
	 * 把从服务器获得的保存的点给筛选出来
	 * @param value
	 */
	private void parseValue(String value){
		// Example: "12.34" yields "12" and "34". The value must contain a point, and the decimal
		// part must be two digits, as in "05", to match a wheel entry.
		savedInt = value.substring(0, value.indexOf("."));
		savedDecimal = value.substring(value.indexOf(".")+1, value.length());
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

}
