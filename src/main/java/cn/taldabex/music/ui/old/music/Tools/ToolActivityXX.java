/*
 * Lets the user pick two blood types from A, B, AB and O on a shared wheel, then slides two images
 * for a second, asks the server for a result and shows the returned text. Each text field opens
 * the wheel through yxxWheel or pxxWheel. The choice is stored as visible text and as the view's
 * tag, and the tag is what gets validated and sent. The add button checks the network and both
 * tags, then calls disList, whose animation-end callback starts ListTask. ListTask fills msg
 * through LoadAlbumList in the background and shows it on the UI thread.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.AdvView;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.WheelView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are set in onLoader and shared by the click handlers, the wheel listeners and ListTask.
 */
public class ToolActivityXX extends BasicActivity
{
	/**
	 * Written by ListTask on its background thread and read in onPostExecute; it stays null when
	 * LoadAlbumList catches a JSON or IO exception.
	 */
	private String msg;
	private TextView nidexuexing_text;
	private TextView peiyouxuexing_text;
	/**
	 * After either wheel method runs, one of yxx and pxx is true and the other false, so only the
	 * listener of the field that opened the wheel writes anything.
	 */
	private boolean yxx;
	private boolean pxx;
	/**
	 * Reset to false each time a wheel opens and set true by any scroll; if it is still false when
	 * the select button is pressed, index 0 ("A") is written so a confirmed field always has a
	 * tag.
	 */
	private boolean isChange;
	/**
	 * The field has the same name as its type, so the calls Transceiver.SendToolJson and
	 * Transceiver.ReceiveToolInfo below use this instance.
	 */
	private Transceiver Transceiver;
	private ImageView wmanImg;
	private TextView showXX;
	private ImageView manImg;
	private ImageView xx_taierImg;
	private PublicWidgets publicWidgets;

	@Override
	public TopWidget getTopWidget()
	{
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.hidePostInvidition();
		topWidget.setTitle("胎儿血型计算");
		return topWidget;
	}

	@Override
	public void onLoader()
	{
		// Must exist before any ListTask runs, since LoadAlbumList calls through it.
		Transceiver = new Transceiver();

		new AdvView(this).addAdv();

		nidexuexing_text = (TextView) thisActivity.findViewById(R.id.nidexuexing_text);
		peiyouxuexing_text = (TextView) thisActivity.findViewById(R.id.peiyouxuexing_text);
		showXX = (TextView) thisActivity.findViewById(R.id.showXX);
		manImg = (ImageView) thisActivity.findViewById(R.id.man);
		wmanImg = (ImageView) thisActivity.findViewById(R.id.wman);
		xx_taierImg = (ImageView) thisActivity.findViewById(R.id.xx_taier);

		//动画实现
		int[] wman = new int[2];
		int[] man = new int[2];
		// getLocationInWindow fills each two-element array with the view's x and y in window
		// coordinates, read once when onLoader runs.
		wmanImg.getLocationInWindow(wman);
		manImg.getLocationInWindow(man);

		float wmanx = wman[0];
		float wmany = wman[1];
		float manx = man[0];
		float many = man[1];
		// Half the display width; on a 1080-pixel display this is 540, so wmanImg slides from
		// offset wmanx to +540 and manImg from offset manx to -540, each keeping its own y offset.
		int width = getWindowManager().getDefaultDisplay().getWidth() / 2 ;
		animationLR = new TranslateAnimation(wmanx,width, wmany, wmany);
		animationRL = new TranslateAnimation(manx,0 - width, many, many);

		// Both slides last 1000 ms and start together, so they end at about the same time.
		animationLR.setDuration(1000);
		animationRL.setDuration(1000);

		nidexuexing_text.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View p1)
				{
					coloseInputSoft();
					yxxWheel();
				}
			});

		peiyouxuexing_text.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View p1)
				{
					coloseInputSoft();
					pxxWheel();
				}
			});

		((Button) thisActivity.findViewById(R.id.xx_addButtom)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The network is checked first; then both tags are required, and only the
					// wheel handlers set them, so text alone in a field does not count.
					if(Utils.isNetWorkAvailable(thisActivity)) {
                        if(nidexuexing_text.getTag()==null){
                            Utils.showMessage(thisActivity, "准妈妈血型不能为空");
                        }else if (peiyouxuexing_text.getTag()==null){
                            Utils.showMessage(thisActivity, "准爸爸血型不能为空");
                        }else{
						    disList();
                        }
					}
					else {
						Utils.showMessage(thisActivity, "请将您手机的移动数据或WIFI打开");
					}
				}
			});
	}
	
	/**
	 * Built once in onLoader and reused on every press of the add button.
	 */
	private TranslateAnimation animationLR;
	private TranslateAnimation animationRL;
	/**
	 * Only animationRL's end starts the request, so one query is sent per press, about a second
	 * after the press.
	 */
	public void disList(){
		wmanImg.startAnimation(animationLR);
		manImg.startAnimation(animationRL);
		animationRL.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation p1) {}

				@Override
				public void onAnimationRepeat(Animation p1) {}

				@Override
				public void onAnimationEnd(Animation p1)
				{
					// A new ListTask is needed for each run because an AsyncTask instance can be
					// executed only once.
					listTask = new ListTask();
					listTask.execute("");
				}
			 });
	}
	
	private ListTask listTask;
    /**
     * The String return value is always null; the result travels through the activity field msg
     * instead.
     */
    public class ListTask extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {

        }


        @Override
        protected String doInBackground(String... params) {
            // The query string starts with '&'; for example, A and O give
            // "&code=xuexing&xx1=A&xx2=O", with xx1 from the first field's tag and xx2 from the
            // second.
            String str = "";

			str += "&code=" + "xuexing";
			str += "&xx1=" + nidexuexing_text.getTag();
			str += "&xx2=" + peiyouxuexing_text.getTag();

			msg = LoadAlbumList("GetToolsInfo", str);

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// On failure the earlier result text and image are left as they were.
			if (msg == null) {
				Utils.showMessageToast(thisActivity, "查询失败,请稍后重试");
				return;
			}
			showXX.setText(msg);
			xx_taierImg.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Opens the selection panel with the four types for nidexuexing_text; scrolling to index 2,
	 * for example, shows "AB型" and sets tag "AB". The select button's listener is replaced on each
	 * call, so it confirms whichever field opened the wheel last.
	 */
	public void yxxWheel(){
		yxx = true;
		pxx = false;


		final WheelView select_yxx = (WheelView) thisActivity.findViewById(R.id.select_yxx);
		final WheelView select_pxx = (WheelView) thisActivity.findViewById(R.id.select_pxx);
		final WheelView select_third = (WheelView) thisActivity.findViewById(R.id.select_third);

		// Only select_yxx is used here; the other two wheels are hidden.
		select_pxx.setVisibility(View.GONE);
		select_third.setVisibility(View.GONE);

		isChange=false;

		final LinearLayout select_type_layout = (LinearLayout) thisActivity.findViewById(R.id.select_type_layout);
		final Button select_bnt = (Button) thisActivity.findViewById(R.id.select_btn);

		select_type_layout.setVisibility(View.VISIBLE);

		final String[] HArray={"A","B","AB","O"};

		select_yxx.setVisibleItems(5);
		select_yxx.setAdapter(new ArrayWheelAdapter<String>(HArray));
		// The wheel is reset to index 0 before this call's listener is attached, so the reset does
		// not write to the field through it.
		select_yxx.setCurrentItem(0);
		
		final OnWheelChangedListener wheelContent = new OnWheelChangedListener(){

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				 if(yxx){
					nidexuexing_text.setText(HArray[newValue]+"型");
					nidexuexing_text.setTag(HArray[newValue]);
					isChange=true;
				 }
			}

		};
		
		select_yxx.addChangingListener(wheelContent);
		
		select_bnt.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View p1)
				{
					
					//关闭第一个选择滚轮
					select_type_layout.setVisibility(View.GONE);
					select_pxx.setVisibility(View.GONE);
					select_third.setVisibility(View.GONE);
					if (!isChange)
					{
						nidexuexing_text.setText(HArray[0]+"型");
						nidexuexing_text.setTag(HArray[0]);
					}
					
					// Detaching this listener stops later scrolls from writing to this field once
					// the choice is confirmed.
					select_yxx.removeChangingListener(wheelContent);
				}

			});
	}
	
	/**
	 * Same flow as yxxWheel, but it writes to peiyouxuexing_text, sets pxx and uses the same
	 * select_yxx wheel.
	 */
	public void pxxWheel(){
		pxx = true;
		yxx = false;

		
		final WheelView select_yxx = (WheelView) thisActivity.findViewById(R.id.select_yxx);
		final WheelView select_pxx = (WheelView) thisActivity.findViewById(R.id.select_pxx);
		final WheelView select_third = (WheelView) thisActivity.findViewById(R.id.select_third);

		select_pxx.setVisibility(View.GONE);
		select_third.setVisibility(View.GONE);

		isChange=false;

		final LinearLayout select_type_layout = (LinearLayout) thisActivity.findViewById(R.id.select_type_layout);
		final Button select_bnt = (Button) thisActivity.findViewById(R.id.select_btn);

		select_type_layout.setVisibility(View.VISIBLE);

		final String[] HArray={"A","B","AB","O"};

		select_yxx.setVisibleItems(5);
		select_yxx.setAdapter(new ArrayWheelAdapter<String>(HArray));
		select_yxx.setCurrentItem(0);

		final OnWheelChangedListener wheelContent = new OnWheelChangedListener(){

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				if(pxx){
					peiyouxuexing_text.setText(HArray[newValue]+"型");
					peiyouxuexing_text.setTag(HArray[newValue]);
					isChange=true;
				}
			}

		};

		select_yxx.addChangingListener(wheelContent);

		select_bnt.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View p1)
				{

					//关闭第一个选择滚轮
					select_type_layout.setVisibility(View.GONE);
					select_pxx.setVisibility(View.GONE);
					select_third.setVisibility(View.GONE);
					if (!isChange)
					{
						peiyouxuexing_text.setText(HArray[0]+"型");
						peiyouxuexing_text.setTag(HArray[0]);
					}
					select_yxx.removeChangingListener(wheelContent);
				}

			});
	}

	/**
	 * Sends code and param with SendToolJson and reads the "msg" value from the reply with
	 * ReceiveToolInfo. JSON and IO exceptions are printed and swallowed, so the method returns
	 * null, which onPostExecute reports as a failure.
	 */
	public String LoadAlbumList(String code, String param)
	{
		String str = null;
		JSONObject result = null;
		try
		{
			result = Transceiver.SendToolJson(code, param);
			str = Transceiver.ReceiveToolInfo("msg", result);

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
	 * True only when there is an active network that reports itself connected; no active network
	 * gives false.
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
		return R.layout.xuexingfenlei;
	}

	@Override
	public boolean isUseAccount()
	{
		return false;
	}
	
	//关闭默认软键盘
	private void coloseInputSoft() {
		if (getCurrentFocus() != null) {
			InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
