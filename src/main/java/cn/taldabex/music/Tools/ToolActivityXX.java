/*
 * Computes a baby's possible blood type from the parents' types. The user picks each parent's type
 * on a shared wheel panel, then taps calculate. Each picker stores the chosen letter in its text
 * view's tag, and those tags serve both as the required-input check and as the request parameters.
 * Calculating plays two slide animations; when the right one ends, a background task posts both
 * types to the server. The returned message is shown with a result image, or a toast appears if
 * the request failed.
 */
package cn.taldabex.music.Tools;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.ActivityInitializer;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.R;

import com.baidu.mobstat.StatService;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class ToolActivityXX extends BasicActivity {
	/**
	 * 父母血型文本
	 */
	private TextView motherBloodText;
	/**
	 * The tags of the mother and father text views hold the bare type letter; null means no type
	 * has been chosen yet.
	 */
	private TextView fatherBloodText;
	/**
	 * Route the shared wheel's changes: after a picker opens, only that parent's flag is true.
	 */
	private boolean selectingMother;
	private boolean selectingFather;
	/**
	 * Set once the wheel moves; if it is still false on confirm, the parent gets the default type
	 * A.
	 */
	private boolean hasSelection;
	private TextView resultTextView;
	private ImageView rightImage,leftImage,resultImage;
	private TranslateAnimation leftTrans,rightTrans;
	//查询异步
	private QueryTask queryTask;
	//查询的结果字符串
	private String result;
	
	/**
	 * Client used by postRequest; created in onLoader.
	 */
	private ApiClient api;
	
	@Override
	public int getLayout() {
		return R.layout.activity_toolactivityxx;
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.initDefaultStyle();
		topWidget.setTitleText("胎儿血型计算");
		return topWidget;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoader() {
		api = new ApiClient(thisActivity);
		new ActivityInitializer(this).init();
		motherBloodText = (TextView) thisActivity.findViewById(R.id.tx_mb);
		fatherBloodText = (TextView) thisActivity.findViewById(R.id.tx_fb);
		resultTextView = (TextView) thisActivity.findViewById(R.id.tx_jgzy);
		rightImage = (ImageView) thisActivity.findViewById(R.id.imgjsk2);
		leftImage = (ImageView) thisActivity.findViewById(R.id.img_xuexing);
		resultImage = (ImageView) thisActivity.findViewById(R.id.img_tzsz);
		
		//translate animation
		int[] rightImageArray = new int[2];
		int[] leftImageArray = new int[2];
		// Window positions are read when onLoader runs and become the starting X of each slide.
		leftImage.getLocationInWindow(leftImageArray);
		rightImage.getLocationInWindow(rightImageArray);
		
		float leftX = leftImageArray[0];
		float leftY = leftImageArray[1];
		
		float rightX = rightImageArray[0];
		float rightY = rightImageArray[1];
		
		// Halved in integer math before conversion to float: a width of 1080 gives 540, and 1081
		// also gives 540.
		float screenWidth = getWindowManager().getDefaultDisplay().getWidth() / 2;
		
		// Float arguments make these absolute offsets: the left image slides from leftX to half a
		// screen width, the right image from rightX to minus half, with Y unchanged.
		leftTrans = new TranslateAnimation(leftX, screenWidth, leftY, leftY);
		rightTrans = new TranslateAnimation(rightX, 0 - screenWidth, rightY, rightY);
		
		leftTrans.setDuration(1000);
		rightTrans.setDuration(1000);
		
		/*
		 * click listeners
		 */
		//选择母亲血型
		motherBloodText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyboard();
				showMotherBloodPicker();
			}
		});
		
		
		//选择父亲血型
		fatherBloodText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyboard();
				showFatherBloodPicker();
			}
		});
		
		//计算绑定事件
		Button calculate = (Button) thisActivity.findViewById(R.id.btn_js);
		calculate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: network, then the mother's tag, then the father's tag; only
				// the first failure is reported.
				if(AppUtils.isNetworkAvailable(thisActivity)){
					if(motherBloodText.getTag() == null)
						AppUtils.showToast(thisActivity, "准妈妈血型不能为空");
					else if(fatherBloodText.getTag() == null)
						AppUtils.showToast(thisActivity, "准爸爸血型不能为空");
					else
						//动画
						startCalculate();
				}else{
					AppUtils.showToast(thisActivity, "请将您手机的移动数据或WIFI打开");
				}
			}
		});
	}
	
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
	
	/**
	 * 隐藏键盘事件
	 */
	private void hideKeyboard(){
		// Needs a focused view for its window token; with no focused view, nothing happens.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	
	/**
	 * 计算动画
	 * 动画结束后异步查询后台,
	 * 并显示返回的文本和结果图像
	 */
	public void startCalculate(){
		leftImage.startAnimation(leftTrans);
		rightImage.startAnimation(rightTrans);
		// The listener is set on the right slide only, so one query starts per calculation, after
		// that one-second animation ends; setting it again replaces the previous listener.
		rightTrans.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				//启动异步获取服务器信息
				queryTask = new QueryTask();
				queryTask.execute("");
			}
		});
	}
	
	/**
	 * ###############################################
	 * select the father blood type,the default is A type 
	 * #################################################
	 * */
	public void showFatherBloodPicker(){
		// Marks the father as the target, so the shared wheel's listener ignores changes meant for
		// the mother.
		selectingMother = false;
		selectingFather = true;
		hasSelection = false;
		final WheelView wheel = (WheelView) thisActivity.findViewById(R.id.dialog_bloodtype_wheel);
		final WheelView hview = (WheelView) thisActivity.findViewById(R.id.dialog_bloodtype_xueying);
		final WheelView vview = (WheelView) thisActivity.findViewById(R.id.dialog_bloodtype_xuexing);
		hview.setVisibility(View.GONE);
		vview.setVisibility(View.GONE);
		final LinearLayout rl = (LinearLayout) thisActivity.findViewById(R.id.rlbloodetype);
		final Button positive = (Button) thisActivity.findViewById(R.id.diffdialog_positive);
		rl.setVisibility(View.VISIBLE);
		final String[] bloodTypes = {"A","B","AB","O"};
		wheel.setVisibleItems(5);
		//set default wheel
		wheel.setAdapter(new ArrayWheelAdapter<String>(bloodTypes));
		
		// Resets to index 0 (A) before the listener is attached, so this reset does not count as a
		// choice.
		wheel.setCurrentItem(0);
		final OnWheelChangedListener listener = new OnWheelChangedListener(){
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Stores the bare letter in the tag and the letter plus 型 in the visible text.
				if(selectingFather){
					fatherBloodText.setText(bloodTypes[newValue]+"型");
					fatherBloodText.setTag(bloodTypes[newValue]);
					hasSelection = true;
				}	
			}
		};
		wheel.addChangingListener(listener);
		
		// Both pickers share this button, so this replaces any click handler left by the other
		// picker.
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl.setVisibility(View.GONE);
				hview.setVisibility(View.GONE);
				vview.setVisibility(View.GONE);
				// If the wheel never moved, the father gets the default A.
				if(hasSelection == false){
					fatherBloodText.setText(bloodTypes[0]+"型");
					fatherBloodText.setTag(bloodTypes[0]);
				}
				// Detached so later wheel moves no longer write to the father's view.
				wheel.removeChangingListener(listener);
			}
		});
			
	} 
	
	/**
	 * ###############################################
	 * select the mother blood type,the default is A type 
	 * #################################################
	 * */
	public void showMotherBloodPicker(){
		// Same flow as the father picker, but the flags route wheel changes to the mother's text
		// view.
		selectingMother = true;
		selectingFather = false;
		hasSelection = false;
		final WheelView wheel = (WheelView) thisActivity.findViewById(R.id.dialog_bloodtype_wheel);
		final WheelView hview = (WheelView) thisActivity.findViewById(R.id.dialog_bloodtype_xueying);
		final WheelView vview = (WheelView) thisActivity.findViewById(R.id.dialog_bloodtype_xuexing);
		hview.setVisibility(View.GONE);
		vview.setVisibility(View.GONE);
		final LinearLayout rl = (LinearLayout) thisActivity.findViewById(R.id.rlbloodetype);
		final Button positive = (Button) thisActivity.findViewById(R.id.diffdialog_positive);
		rl.setVisibility(View.VISIBLE);
		final String[] bloodTypes = {"A","B","AB","O"};
		wheel.setVisibleItems(5);
		//set default wheel
		wheel.setAdapter(new ArrayWheelAdapter<String>(bloodTypes));
		
		wheel.setCurrentItem(0);
		final OnWheelChangedListener listener = new OnWheelChangedListener(){
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(selectingMother){
					motherBloodText.setText(bloodTypes[newValue]+"型");
					motherBloodText.setTag(bloodTypes[newValue]);
					hasSelection = true;
				}	
			}
		};
		wheel.addChangingListener(listener);
		
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl.setVisibility(View.GONE);
				hview.setVisibility(View.GONE);
				vview.setVisibility(View.GONE);
				// If the wheel never moved, the mother gets the default A.
				if(hasSelection == false){
					motherBloodText.setText(bloodTypes[0]+"型");
					motherBloodText.setTag(bloodTypes[0]);
				}
				wheel.removeChangingListener(listener);
			}
		});
			
	}
	/*****************************************************************************
	 *                                                                           *
	 *                              异步获取返回的信息并刷新页面                    *
	 *                                                                           *
	 *****************************************************************************/
	private class QueryTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... arg0) {
			// Built from the two tags: mother A and father O give &code=xuexing&xx1=A&xx2=O.
			String parameters = "&code="+"xuexing"+"&xx1="+motherBloodText.getTag()
					+"&xx2="+fatherBloodText.getTag();
			// The reply goes into the shared result field rather than the return value;
			// onPostExecute reads it on the UI thread.
			result = postRequest("GetToolsInfo", parameters);
			return null;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected void onPostExecute(String code) {
			// A null result from postRequest means the request or parsing failed.
			if(result == null){
				AppUtils.showToast(thisActivity, "查询失败,请稍后重试");
				return;
			}
			resultTextView.setText(result);
			// The result image is revealed only after a successful reply.
			resultImage.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Sends the request through api and returns the value it holds under msg. Protocol, JSON and
	 * I/O errors are printed and turned into a null return.
	 */
	public String postRequest(String methodName,String parameters){
		try {
			api.request(methodName,parameters);
			return api.getString("msg");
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
	public PublicWidgets getPublicWidgets() { return null; }
	@Override
	public void onLoadMore() {}
	@Override
	public void onRefresh() {}
	@Override
	public boolean isUseAccount() { return false; }
}
