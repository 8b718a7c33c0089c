/*
 * Shows one exchange record and its progress. A step bar is built from the "f_flag" and "flag_r"
 * extras, then rebuilt from the server's copy when the GetGiftRecordById reply (code 200) arrives.
 * While the flag is "4" a confirm-receipt button is shown; confirming sends AffirmReceiptGift
 * (code 1). On success the button is hidden and the bar is redrawn as completed. The record held
 * in info is what the confirm dialog reads its name and id from.
 */
package cn.taldabex.music.User;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.customview.ConfirmDialog2;
import cn.taldabex.customview.StepsView;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiRequestTask;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;
import lib.core.data.local.prefs.PrefsStore;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class UserIntegralExDetailActivity extends BasicActivity implements ApiRequestTask.ResponseListener{
private StepsView stepsView;
	private TextView nameText;
	private TextView prestigeText;
	private TextView fortuneText;
	private TextView phoneText;
	private TextView addressText;
	private TextView receiverText;
	private ImageView  picture;
	private Button confirmButton;
	private String giftId;
	/**
	 * Status code of the record; it chooses which label set and completed position updateSteps
	 * uses.
	 */
	private String flag;
	/**
	 * Status name for the normal flow; updateSteps maps it to a step index through
	 * findStatusIndex.
	 */
	private String flagR;
	/**
	 * Stays null until the detail reply arrives, so the confirm button does nothing before then.
	 */
	private JSONObject info;
	/**
	 * Three label sets for the step bar: four steps for the normal flow, two when rejected, four
	 * when returned.
	 */
	private final String[] applyStatusNames={"申请中","审核中","发货中","已兑换"};
	private final String[] rejectStatusNames={"申请中","未通过"};
	private final String[] refundStatusNames={"申请中","已兑换","发货中","已退货"};
	private void initViews()
	{
		stepsView= (StepsView) findViewById(R.id.m_stepsview);
		nameText= (TextView) findViewById(R.id.m_name);
		prestigeText= (TextView) findViewById(R.id.m_prestige);
		fortuneText= (TextView) findViewById(R.id.m_fortune);
		receiverText= (TextView) findViewById(R.id.m_receiver);
		addressText= (TextView) findViewById(R.id.m_address);
		phoneText= (TextView) findViewById(R.id.m_phone);
		picture= (ImageView) findViewById(R.id.m_picture);
		confirmButton= (Button) findViewById(R.id.m_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(info==null)
				{
					return;
				}
				ConfirmDialog2 confirmDialog=new ConfirmDialog2(thisActivity, "确认收货", info.optString("f_name"), "确认", "取消", true, new ConfirmDialog2.ConfirmDialogListener() {
					@Override
					public void onConfirm() {
						// Request code 1 marks this as the receipt confirmation when onResponse
						// handles it.
						affirmReceipt(info.optString("f_id"), 1);
					}
					@Override
					public void onCancel() {

					}
				});
				confirmDialog.show();
			}
		});
	}
	/**
	 * Unlike affirmReceipt, this sends no user id, only the record id as "pid" and the session
	 * fields.
	 */
	private void requestDetail()
	{
		MultipartEntity reqEntity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		PrefsStore c = new PrefsStore(this);
		try {

			reqEntity.addPart("pid",new StringBody(giftId));
			reqEntity.addPart("sid", new StringBody(c.getValue("sid"), Charset.forName("UTF-8")));
			reqEntity.addPart("code", new StringBody(c.getValue("code"), Charset.forName("UTF-8")));
			reqEntity.addPart("btime", new StringBody(c.getValue("btime"), Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		ApiRequestTask checkVersionTask=new ApiRequestTask(this,"GetGiftRecordById",reqEntity,200);
		checkVersionTask.setResultType(1);
		checkVersionTask.setListener(this);
		checkVersionTask.execute();
	}
	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.showBack();
		topWidget.setTitle("查看详情");
		return topWidget;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_user_integral_exdetail;
	}

	@Override
	public void onLoader() {
		Intent intent=getIntent();
		giftId= intent.getStringExtra("f_id");
		flag= intent.getStringExtra("f_flag");
		flagR= intent.getStringExtra("flag_r");
		initViews();
		// Drawing from the intent extras first shows the bar straight away; showInfo redraws it
		// once the server record arrives.
		updateSteps(flag, flagR);
		requestDetail();
	}
	/**
	 * flag must be non-null, since equals is called on it. The button is only ever made visible
	 * here; this method never hides it.
	 */
	private void updateSteps(String flag,String flagR)
	{
		if(flag.equals("4"))
		{
			confirmButton.setVisibility(View.VISIBLE);
		}
		// For flag "2" the two rejection labels are used, with position 1 marking the second label
		// as completed.
		if(flag.equals("2"))//未通过拒绝
		{
			stepsView.setLabels(rejectStatusNames);
			stepsView.setProgressColor(Color.parseColor("#f26685"));
			stepsView.setBarColor(Color.parseColor("#999999"));
			stepsView.setLabelColor(Color.parseColor("#757575"));
			stepsView.setCompletedPosition(1);
			stepsView.setCompletedLabelColor(Color.parseColor("#f26685"));
		}
		else if(flag.equals("5"))//退货
		{
			stepsView.setLabels(refundStatusNames);
			stepsView.setProgressColor(Color.parseColor("#f26685"));
			stepsView.setBarColor(Color.parseColor("#999999"));
			stepsView.setLabelColor(Color.parseColor("#757575"));
			// For flag "5" position 3 marks the fourth label of refundStatusNames as completed.
			stepsView.setCompletedPosition(3);
			stepsView.setCompletedLabelColor(Color.parseColor("#f26685"));

		}
		else //正常流程
		{
			// Example: flagR "发货中" gives index 2, so the first three steps show as completed; a
			// name not in the lookup list gives 0.
			int adjustFlag=findStatusIndex(applyStatusNames,flagR);
			stepsView.setLabels(applyStatusNames);
			stepsView.setProgressColor(Color.parseColor("#f26685"));
			stepsView.setBarColor(Color.parseColor("#999999"));
			stepsView.setLabelColor(Color.parseColor("#757575"));
			stepsView.setCompletedPosition(adjustFlag);
			stepsView.setCompletedLabelColor(Color.parseColor("#f26685"));

		}
	}
	/**
	 * Returns the position of target in its own fixed four-name list, or 0 when nothing matches. A
	 * null target matches nothing, since equals on null is false.
	 */
	private int findStatusIndex(String[] sequence,String target)
	{
		int index=0;
		String[] totalNames=new String[]{"申请中","审核中","发货中","兑换成功"};
		for(int i=0;i<totalNames.length;i++)
		{
			if(totalNames[i].equals(target))
			{
			  index=i;
				break;
			}
		}
		return  index;
		}
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onResponse(JSONObject result,int requestCode) {
		int isError=result.optInt("error");
		// An error of 1 is reported as a toast whatever the request; any other value reaches the
		// switch, but each case only acts when it is 0.
		if(isError==1)
		{
			AppUtils.showToast(this,result.optString("msg"));
		}
		else
		{


			switch (requestCode)
			{
				case 200:
					if(isError==0)
					{
						// The record is kept in info so the confirm dialog can later read its name
						// and id.
						info=result.optJSONObject("info");
						showInfo(info);
					}
					break;
				case 1:
					AppUtils.showToast(thisActivity,result.optString("msg"));
					if(isError==0)
					{
						confirmButton.setVisibility(View.GONE);
						// Flag "1" takes the normal-flow branch, and "兑换成功" is at index 3 of the
						// lookup list, so all four steps show as completed.
						updateSteps("1","兑换成功");
					}
					break;
			}
		}
	}
	private void showInfo(JSONObject result)
	{

		if(result==null)
		{
			return;
		}
		// The server's flags replace the intent's copies, so the step bar follows the latest
		// state.
		flag=result.optString("f_flag");
		flagR=result.optString("flag_r");
		updateSteps(flag,flagR);
		addressText.setText("收货地址："+result.optString("f_address"));
		 fortuneText.setText(result.optString("f_fortune"));
		nameText.setText(result.optString("f_name"));
		phoneText.setText(result.optString("f_phone"));
		prestigeText.setText(result.optString("f_prestige"));
		receiverText.setText("收货人："+result.optString("f_uname"));
		AppUtils.displayImage(info.optString("f_picurl"),picture,null,0);//设置礼品图片
		fortuneText.setText(Html.fromHtml("所需积分："+"<font color='#f26685'>"+result.optString("f_fortune")+"</font>分"));
		// An "f_is_deduct" of "1" labels the flowers as deducted, "0" as a limit; any other value
		// leaves the plain number set a few lines above.
		if(result.optString("f_is_deduct").equals("1"))
		{
			prestigeText.setText(Html.fromHtml("扣除小红花："+"<font color='#f26685'>"+result.optString("f_prestige")+"</font>朵"));
		}
		if(result.optString("f_is_deduct").equals("0"))
		{
			prestigeText.setText(Html.fromHtml("限制小红花："+"<font color='#f26685'>"+result.optString("f_prestige")+"</font>朵"));
		}
	}
	private void affirmReceipt(String pid,int requestCode)//确认收货
	{
		// optString returns an empty string rather than null for a missing key, so this guard only
		// stops an explicit null.
		if (pid==null)
		{
			return;
		}
		MultipartEntity reqEntity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		PrefsStore c = new PrefsStore(this);
		try {

			String uid=c.getValue("uid");
			reqEntity.addPart("userid",new StringBody(uid));
			reqEntity.addPart("pid",new StringBody(pid));
			reqEntity.addPart("sid", new StringBody(c.getValue("sid"), Charset.forName("UTF-8")));
			reqEntity.addPart("code", new StringBody(c.getValue("code"), Charset.forName("UTF-8")));
			reqEntity.addPart("btime", new StringBody(c.getValue("btime"), Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ApiRequestTask checkVersionTask=new ApiRequestTask(this,"AffirmReceiptGift",reqEntity,requestCode);
		checkVersionTask.setResultType(1);
		checkVersionTask.setListener(this);
		checkVersionTask.execute();
	}
}
