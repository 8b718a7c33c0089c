/*
 * Shows one points-exchange record as a step progress bar plus item and delivery details, and lets
 * the user confirm receipt. onLoader reads the record id, status code and status text from the
 * intent. It draws an initial progress bar from those values, then requests "GetGiftRecordById"
 * under tag 200. finishExecute routes replies by tag. For tag 200 it stores the record in json,
 * and updateUI redraws the progress from the server's flags and fills the text fields. For
 * DO_SURE_GET it shows the server message and, on success, hides the confirm button and marks the
 * last step complete. The confirm button does nothing until json has been loaded.
 */
package cn.taldabex.music.ui.old.music.User;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.music.ui.old.customview.StepsView;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.customview.TwoBtnTitleDialog;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.R;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * 积分换购记录详情
 */
public class UserIntegralExDetailActivity extends BasicActivity implements
		IbaybyTask.IbabyTaskListener {
	private Button sure_toget;
	private StepsView mStepsView;
	/**
	 * Label set for the normal flow; initProgreebar uses steps1 when f_flag is "2" and steps2 when
	 * it is "5".
	 */
	private final String[] steps = {"申请中", "审核中", "发货中", "已兑换" };
	private final String[] steps1 = {"申请中", "未通过"};
	private final String[] steps2 = {"申请中", "已兑换", "发货中", "已退货" };
	/**
	 * f_flag is a status code, f_flag_r is a status text matched in getPosition, and f_id is the
	 * record id sent as "pid".
	 */
	private String f_flag,f_flag_r,f_id;
	/**
	 * Request tag for confirming receipt; the detail request uses tag 200.
	 */
	private static final int DO_SURE_GET=1;//确认收货
	private TextView f_name,f_prestige,f_fortune,f_uname,f_address,f_phone;
	private ImageView f_picurl;
	/**
	 * Latest detail record from the server, or null until it arrives; the confirm button reads its
	 * name and id.
	 */
	private JSONObject json;
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWedget=new TopWidget(thisActivity);
		topWedget.hidePostInvidition();
		topWedget.setTitle("查看详情");
		return topWedget;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public int getLayout() {
		return R.layout.user_integral_exdetail;
	}

	@Override
	public void onLoader() {
		f_id=getIntent().getStringExtra("f_id");
		f_flag=getIntent().getStringExtra("f_flag");
		f_flag_r=getIntent().getStringExtra("flag_r");
		findViews();
		// Drawn first from the intent values so the bar appears before the reply; updateUI redraws
		// it later from the server's values.
		initProgreebar(f_flag,f_flag_r);//初始化进度条
		getData();//初始化数据
	}

	/**
	 * 初始化进度条
	 */
	private void initProgreebar(String f_flag,String f_flag_r){
		//flag: 2：未通过，4：已发货，5：已退货
		if(f_flag.equals("4")){
			// The confirm-receipt button is visible only for status "4"; every other status hides
			// it.
			sure_toget.setVisibility(View.VISIBLE);
		}else{
			sure_toget.setVisibility(View.GONE);
		}

		if(f_flag.equals("2")){//未通过设置进度
			// Two-step bar with the second label, index 1, marked as reached.
			mStepsView
					.setLabels(steps1)
					.setColorIndicator(Color.parseColor("#f26685"))
					.setBarColor(Color.parseColor("#999999"))
					.setLabelColor(Color.parseColor("#757575"))
					.setCompletedPosition(1)
					.setCompletedPositionLabelColor(Color.parseColor("#f26685"));
		}else if(f_flag.equals("5")){//已退货设置进度
			// Four-step bar with the last label, index 3, marked as reached.
			mStepsView
					.setLabels(steps2)
					.setColorIndicator(Color.parseColor("#f26685"))
					.setBarColor(Color.parseColor("#999999"))
					.setLabelColor(Color.parseColor("#757575"))
					.setCompletedPosition(3)
					.setCompletedPositionLabelColor(Color.parseColor("#f26685"));
		}else{
			// Any status other than "2" or "5" uses the four normal labels, with the reached step
			// found from the status text.
			int position=getPosition(steps, f_flag_r);
			mStepsView
					.setLabels(steps)
					.setColorIndicator(Color.parseColor("#f26685"))
					.setBarColor(Color.parseColor("#999999"))
					.setLabelColor(Color.parseColor("#757575"))
					.setCompletedPosition(position)
					.setCompletedPositionLabelColor(Color.parseColor("#f26685"));
		}

	}

	/**
	 * Matches the text against the local states list rather than the array passed in: "发货中" gives
	 * 2, "兑换成功" gives 3, and unmatched or null text gives 0.
	 */
	private int getPosition(String [] steps,String str){
		// 状态文字与进度位置对应，最后一步为"兑换成功"
		String[] states = {"申请中", "审核中", "发货中", "兑换成功"};
		int position=0;
		for (int i=0;i<4;i++){
			if(states[i].equals(str)){
				position=i;
				break;
			}
		}
		return position;
	}

	private void findViews() {
		mStepsView=(StepsView) findViewById(R.id.stepsView);
		f_name=(TextView) findViewById(R.id.f_name);
		f_prestige=(TextView) findViewById(R.id.f_prestige);
		f_fortune=(TextView) findViewById(R.id.f_fortune);
		f_uname=(TextView) findViewById(R.id.f_uname);
		f_address=(TextView) findViewById(R.id.f_address);
		f_phone=(TextView) findViewById(R.id.f_phone);
		f_picurl=(ImageView) findViewById(R.id.f_picurl);
		sure_toget=(Button) findViewById(R.id.sure_toget);

		//确认收货
		sure_toget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores clicks until the detail reply has filled json.
				if(json==null){
					return;
				}
				TwoBtnTitleDialog dialog=new TwoBtnTitleDialog(thisActivity, "确认收货", json.optString("f_name"),"确认","取消", true, new TwoBtnTitleDialog.Callback() {

					@Override
					public void rightBtnListener() {

					}

					@Override
					public void leftBtnListener() {
						// The left button sends the confirm request for the loaded record's id;
						// the right button's callback does nothing here.
						doSureGetTask(json.optString("f_id"), DO_SURE_GET);
					}
				});
				dialog.show();
			}
		});
	}

	//确认收货操作
	private void doSureGetTask(String f_id, int mode) {
		// A null id returns early without sending a request.
		if (f_id == null)
			return;
		DataSave dataSave = DataSave.getDataSave();
		FormBody.Builder params = new FormBody.Builder();
		params.add("userid", dataSave.Load_String("uid"));
		params.add("pid", f_id);
		params.add("sid", dataSave.Load_String("sid"));
		params.add("code", dataSave.Load_String("code"));
		params.add("btime", dataSave.Load_String("btime"));
		IbaybyTask task = new IbaybyTask(this, "AffirmReceiptGift",
				params, mode);
		task.showDialog(1);
		task.setListener(this);
		task.execute();
	}

	//通过接口请求这个单号的换购记录详情
	private void getData() {
		DataSave dataSave = DataSave.getDataSave();
		FormBody.Builder params = new FormBody.Builder();
		params.add("pid", f_id);
		params.add("sid", dataSave.Load_String("sid"));
		params.add("code", dataSave.Load_String("code"));
		params.add("btime", dataSave.Load_String("btime"));
		IbaybyTask task = new IbaybyTask(this, "GetGiftRecordById",
				params, 200);
		task.showDialog(1);
		task.setListener(this);
		task.execute();
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public void finishExecute(JSONObject result, int Pid) {
		int error = result.optInt("error");

		// An error of 1 shows the server message and skips both branches.
		if (error == 1) {
			Utils.showMessageToast(this, result.optString("msg"));
			return;
		}
		switch (Pid) {
			case 200://成功获取这个单号的换购记录详情
				// Only error 0 updates the screen, so any other code leaves the screen unchanged.
				if (error == 0) {
					json = result.optJSONObject("info");
					updateUI(json);
				}
				break;
			case DO_SURE_GET:
				Utils.showMessageToast(thisActivity, result.optString("msg"));
				if (error == 0) {
					sure_toget.setVisibility(View.GONE);
					// Status "1" matches neither special case, so the four normal labels are used,
					// and "兑换成功" maps to position 3, the last step.
					initProgreebar("1", "兑换成功");
				}
				break;
		}
	}

	private void  updateUI(JSONObject json){
		if(json==null){
			return ;
		}
		// Server values replace the intent values, so the bar reflects the current status.
		f_flag=json.optString("f_flag");
		f_flag_r=json.optString("flag_r");
		//更改状态
		initProgreebar(f_flag,f_flag_r);

		f_address.setText("收货地址："+json.optString("f_address"));
		f_fortune.setText(json.optString("f_fortune"));
		f_name.setText(json.optString("f_name"));
		f_phone.setText(json.optString("f_phone"));
		f_prestige.setText(json.optString("f_prestige"));
		f_uname.setText("收货人："+json.optString("f_uname"));
		Utils.asyncImageLoad(json.optString("f_picurl"), f_picurl, null, 0);

		// Replaces the plain fortune text set above with a label and a highlighted number.
		f_fortune.setText(Html.fromHtml("所需积分：<font color='#f26685'>"+json.optString("f_fortune")+"</font>分"));

		// "1" shows the count as deducted and "0" shows it as a limit; any other value keeps the
		// plain number set above.
		if (json.optString("f_is_deduct").equals("1")) {
			f_prestige.setText(Html.fromHtml("扣除小红花：<font color='#f26685'>"+json.optString("f_prestige")+"</font>朵"));
		}

		if (json.optString("f_is_deduct").equals("0")) {
			f_prestige.setText(Html.fromHtml("限制小红花：<font color='#f26685'>"+json.optString("f_prestige")+"</font>朵"));
		}

	}
}
