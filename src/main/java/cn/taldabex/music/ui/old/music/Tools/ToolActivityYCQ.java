/*
 * Lets the user pick a date on a year-month-day picker and one of three cycle lengths, posts both
 * to the server as a form under code "expect", and shows the returned date and week count.
 * onLoader finds the views, selects the 4-week option and builds the picker once through
 * bithdyWheel. Tapping the date field shows the picker, and the add button runs disList, which
 * checks the network and a non-empty date before starting ListTask. The top widget's back action
 * returns the shown date to the caller.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.AdvView;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * setBackListener(this) in getTopWidget routes the top widget's back action to clickBack.
 */
public class ToolActivityYCQ extends BasicActivity implements TopWidget.ClickBack
{
	private String msg;
	/**
	 * Sent as mweek; it holds "3周", "4周" or "5周", starts as "4周" and is changed only by ycqZhou.
	 */
	private String zhouqi;
	private TextView peiyouxuexing_text;
	private boolean isChange;
	private Transceiver Transceiver;
	private TextView fmq_showYcq;
	private TextView ycq_3zhou;
	private TextView ycq_4zhou;
	private TextView ycq_5zhou;
	private TextView ycq_showZhouqi;
	private ScrollView ycq_result;

	private String mouth;
	private String day;
	private String year;
	/**
	 * Read from the launching intent's "isFromSetting" extra, defaulting to false; when true, the
	 * top widget's music icon is hidden.
	 */
	private boolean isFromSetting;
    private TimePickerView pvTime;

	@Override
	public TopWidget getTopWidget()
	{
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.setTitle("预产期计算");
		topWidget.hidePostInvidition();
		topWidget.setBackListener(this);
		isFromSetting = getIntent().getBooleanExtra("isFromSetting", false);
		if (isFromSetting) topWidget.hideMusicIcon();
		return topWidget;
	}

	@Override
	public void onLoader()
	{
		thisActivity = this;
		Transceiver = new Transceiver();

		new AdvView(this).addAdv();

		peiyouxuexing_text = (TextView) thisActivity.findViewById(R.id.peiyouxuexing_text);
		ycq_3zhou = (TextView) thisActivity.findViewById(R.id.ycq_3zhou);
		ycq_4zhou = (TextView) thisActivity.findViewById(R.id.ycq_4zhou);
		ycq_5zhou = (TextView) thisActivity.findViewById(R.id.ycq_5zhou);
		fmq_showYcq = (TextView) thisActivity.findViewById(R.id.fmq_showYcq);
		ycq_result = (ScrollView) thisActivity.findViewById(R.id.ycq_result);
		ycq_showZhouqi = (TextView) thisActivity.findViewById(R.id.ycq_showZhouqi);
		
		// The 4-week button starts highlighted to match zhouqi; afterwards ycqZhou keeps the
		// highlight and zhouqi in step.
		ycq_4zhou.setBackgroundResource(R.drawable.btn_left_checked);
		ycq_4zhou.setTextColor(Color.rgb(255, 255, 255));
		zhouqi="4周";
		peiyouxuexing_text.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View p1)
				{
					coloseInputSoft();
                    // pvTime is built by bithdyWheel at the end of onLoader, before this listener
                    // can fire.
                    pvTime.show();
				}
			});


		((Button) thisActivity.findViewById(R.id.xx_addButtom)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					disList();
				}
			});
        bithdyWheel();
	}

    /**
     * Builds the picker once. The six booleans show year, month and day and hide hour, minute and
     * second, and the range is bounded by startDate and endDate. Calendar months are zero-based,
     * so 0 is January and 11 is December.
     */
    public void bithdyWheel() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(1960, 0, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2099, 11, 28);


        Calendar bactodaynow = Calendar.getInstance();
        bactodaynow.setTime(new Date());

        // Calendar.add clamps the day to the end of the month. The 31st minus three months, landing
        // on a 30-day month, becomes the 30th.
        bactodaynow.add(Calendar.MONTH, -3);


        pvTime = new TimePickerBuilder(this,new OnTimeSelectListener() {

				@Override
				public void onTimeSelect(Date date, View v) {//选中事件回调

					// This text is sent unchanged as the date form field, and its non-emptiness is
					// what disList checks.
					SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd", Locale.getDefault());
					peiyouxuexing_text.setText(formatter.format(date));
					
				}

			})
			.setType(new boolean[]{true,true,true,false,false,false})
			.setLabel("年","月","日","时","", "")
			.isCenterLabel(true)
			.setDividerColor(Color.DKGRAY)
			.setDate(selectedDate)
			.setRangDate(startDate, endDate)
			.setDecorView(null)
			.setDate(bactodaynow)
			.build();
	}
	
	/**
	 * Requires a network first, then non-empty date text; otherwise it shows a message and sends
	 * nothing.
	 */
	public void disList(){
		if(isNetWorkAvailable(thisActivity)) {
			if(peiyouxuexing_text.getText().length()==0){
				Utils.showMessageToast(thisActivity, "末次月经时间不能为空");
			}else{
				// A new task is created for each run because an AsyncTask can execute only once;
				// the field keeps the latest so onDestroy can cancel it.
				listTask = new ListTask();
				listTask.execute("");
			}
		}
		else {
			Utils.showMessage(thisActivity, "请将您手机的移动数据或WIFI打开");
		}
	}
	
	private ListTask listTask;
    public class ListTask extends AsyncTask<String, Void, String> { 
		/**
		 * Read directly by onDestroy, so the dialog can be closed when the activity goes away.
		 */
		private AppProgressDialog waitdialog;
		private JSONObject obj;
		private Transceiver trans;
        @Override
        protected void onPreExecute() {
			waitdialog= Utils.showWait(thisActivity);
			trans=new Transceiver();
        }


        @Override
        protected String doInBackground(String... params) {
			
			// With the default option, the form carries code=expect, mweek=4周 and date set to the
			// picker text.
			FormBody.Builder body = new FormBody.Builder();
			body.add("code", "expect");
			body.add("mweek", zhouqi);
			body.add("date", peiyouxuexing_text.getText().toString());
			try
			{
				// On an exception obj stays null, which onPostExecute reports as a failed request.
				obj = trans.getMusicJSONObject("GetToolsInfo", body);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			// After cancel, onPostExecute does not run, so the dialog must be closed here.
			super.onCancelled();
			Utils.hideWait(waitdialog);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before either outcome is handled.
			Utils.hideWait(waitdialog);
			if(obj!=null){
				//请求成功
				if (obj.optInt("error")==0)
				{
					// optInt gives 0 when "error" is absent, so a reply without it counts as
					// success; optString gives "" for a missing key, so a missing chaweek shows
					// just "周".
					String ycq=obj.optString("yuchan");
					String chaweek=obj.optString("chaweek");
					fmq_showYcq.setText(ycq);
					ycq_showZhouqi.setText(chaweek+"周");
					if(isFromSetting){
					}
					ycq_result.setVisibility(View.VISIBLE);
					
				}else{
					//请求失败
					Utils.showMessageToast(thisActivity, "请求数据失败，请重试");
				}
			}else{
				Utils.showMessageToast(thisActivity, "请求数据失败，请重试");
			}
		}

	}
	

	/**
	 * Sends code and param with SendToolJson and reads the "ycq" value with ReceiveToolInfo; JSON
	 * and IO exceptions are printed and swallowed, leaving null.
	 */
	public String LoadAlbumList(String code, String param)
	{
		String str = null;
		JSONObject result = null;
		try
		{
			result = Transceiver.SendToolJson(code, param);
			str = Transceiver.ReceiveToolInfo("ycq", result);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * Used by disList; true only when an active network exists and reports itself connected.
	 */
	public static boolean isNetWorkAvailable(Context context)
	{
		ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = con.getActiveNetworkInfo();
		if (network != null)
		{
			return network.isConnected();
		}
		return false;
	}

	//---------- LifeCycle ------------
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		// Cancels the latest task with interruption and closes its dialog here, because
		// onCancelled runs only after doInBackground returns.
		if (listTask != null) {
			listTask.cancel(true);
			Utils.hideWait(listTask.waitdialog);
		}
		super.onDestroy();
	}

	@Override
	public void onRefresh()
	{
	}

	@Override
	public void onLoadMore()
	{
	}

	@Override
	public PublicWidgets getPublicWidgets()
	{
		return null;
	}

	@Override
	public int getLayout()
	{
		return R.layout.yuchangqi;
	}

	@Override
	public boolean isUseAccount()
	{
		return false;
	}

	//关闭默认软键盘
	private void coloseInputSoft() {
		// Hides the keyboard only when a view has focus, since the window token comes from it;
		// called before the date picker is shown.
		if (getCurrentFocus() != null) {
			InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * Works like a three-way radio switch. The tapped view gets the checked background and white
	 * text, the other two get the normal background and pink text, and zhouqi is set to the
	 * matching label. Any other view id changes nothing.
	 */
	public void ycqZhou(View view) {
		switch (view.getId()) {
			case R.id.ycq_3zhou:
				ycq_3zhou.setBackgroundResource(R.drawable.btn_left_checked);
				ycq_3zhou.setTextColor(Color.rgb(255, 255, 255));
				ycq_4zhou.setBackgroundResource(R.drawable.btn_center_normal);
				ycq_4zhou.setTextColor(Color.rgb(242, 102, 133));
				ycq_5zhou.setBackgroundResource(R.drawable.btn_center_normal);
				ycq_5zhou.setTextColor(Color.rgb(242, 102, 133));
				zhouqi = "3周";
				break;
			case R.id.ycq_4zhou:
				ycq_4zhou.setBackgroundResource(R.drawable.btn_left_checked);
				ycq_4zhou.setTextColor(Color.rgb(255, 255, 255));
				ycq_3zhou.setBackgroundResource(R.drawable.btn_center_normal);
				ycq_3zhou.setTextColor(Color.rgb(242, 102, 133));
				ycq_5zhou.setBackgroundResource(R.drawable.btn_center_normal);
				ycq_5zhou.setTextColor(Color.rgb(242, 102, 133));
				zhouqi = "4周";
				break;
			case R.id.ycq_5zhou:
				ycq_5zhou.setBackgroundResource(R.drawable.btn_left_checked);
				ycq_5zhou.setTextColor(Color.rgb(255, 255, 255));
				ycq_4zhou.setBackgroundResource(R.drawable.btn_center_normal);
				ycq_4zhou.setTextColor(Color.rgb(242, 102, 133));
				ycq_3zhou.setBackgroundResource(R.drawable.btn_center_normal);
				ycq_3zhou.setTextColor(Color.rgb(242, 102, 133));
				zhouqi = "5周";
				break;
		}
	}
	/**
	 * Returns whatever fmq_showYcq currently shows under "yuchanqi" with RESULT_OK, even when no
	 * query has succeeded, then finishes.
	 */
	@Override
	public void clickBack(){
		Intent intent = new Intent();
		intent.putExtra("yuchanqi", fmq_showYcq.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}
}
