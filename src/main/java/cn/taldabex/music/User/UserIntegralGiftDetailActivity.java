/*
 * Shows one gift's details from the server and offers an exchange button. The gift id comes from
 * the "id" extra and is sent in a GetGiftById request with code 200. The reply's "info" object
 * fills the name, cost, stock, picture and description. Tapping exchange sends a logged-out user
 * to the login screen; a logged-in user goes to the exchange form, with the id passed as "f_id".
 */
package cn.taldabex.music.User;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiRequestTask;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class UserIntegralGiftDetailActivity extends BasicActivity implements ApiRequestTask.ResponseListener {
private TextView exchangeButton;
    private TextView nameText;
    private TextView prestigeText;
    private TextView fortuneText;
    private TextView storageText;
	private TextView descriptionText;

    private ImageView picture;
    private String giftId;

    private void initViews()
    {
        exchangeButton= (TextView) findViewById(R.id.m_exchange);
        nameText= (TextView) findViewById(R.id.m_name);
        prestigeText= (TextView) findViewById(R.id.m_prestige);
        fortuneText= (TextView) findViewById(R.id.m_fortune);
        picture= (ImageView) findViewById(R.id.m_picture);
		storageText= (TextView) findViewById(R.id.m_storage);
		descriptionText= (TextView) findViewById(R.id.m_description);

    }
    private void requestDetail()
    {
        // Without an id no request is sent; the user gets a retry message and the fields stay
        // empty.
        if(giftId==null)
        {
            AppUtils.showToast(thisActivity,"数据异常，请稍后重试！");
            return;
        }
        MultipartEntity reqEntity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        try {

            // This request carries only the gift id, with no user or session fields, so it also
            // works before login.
            reqEntity.addPart("id",new StringBody(giftId));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ApiRequestTask checkVersionTask=new ApiRequestTask(this,"GetGiftById",reqEntity,200);
        checkVersionTask.setResultType(1);
        checkVersionTask.setListener(this);
        checkVersionTask.execute();
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(this);
        topWidget.setTitle("礼品详情");
        topWidget.showBack();
        return topWidget;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_gift_detail;
    }

    @Override
    public void onLoader() {
        // thisActivity is assigned here before the click listener and the request use it.
        thisActivity=this;
        Intent intent=getIntent();
        giftId= intent.getStringExtra("id");
        initViews();
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login check runs on each tap, so logging in and coming back lets the next
                // tap open the exchange form.
                if(!AppUtils.isLogin(thisActivity)) {
                    Intent i = new Intent(thisActivity, UserLoginActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(UserIntegralGiftDetailActivity.this, UserIntegralBuyGiftActivity.class);
                    i.putExtra("f_id",giftId);
                    startActivity(i);
                }
            }
        });
        requestDetail();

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
        if(isError==1)
        {
            AppUtils.showToast(thisActivity,result.optString("msg"));
        }
        else
        {
            switch(requestCode)
            {
                case 200:
                    // Only reached when error is not 1; a value other than 0 drops the reply
                    // without any message.
                    if(isError==0)
                    {
                        JSONObject giftObject=result.optJSONObject("info");
                        showGiftInfo(giftObject);
                    }
                    break;
            }
        }
    }
    private void showGiftInfo(JSONObject giftInfo)
    {

        if(giftInfo==null)
        {
            return;
        }
		// The plain values set here for fortune and prestige are overwritten below by the
		// labelled, coloured versions.
		fortuneText.setText(giftInfo.optString("f_fortune"));
        nameText.setText(giftInfo.optString("f_name"));
        prestigeText.setText(giftInfo.optString("f_prestige"));
		AppUtils.displayImage(giftInfo.optString("f_picurl"),picture,null,0);//设置礼品图片
		fortuneText.setText(Html.fromHtml("所需积分："+"<font color='#f26685'>"+giftInfo.optString("f_fortune")+"</font>分"));
		storageText.setText(Html.fromHtml("剩余数量："+"<font color='#f26685'>"+giftInfo.optString("f_storage")+"</font>个"));
		prestigeText.setText(Html.fromHtml("扣除小红花："+"<font color='#f26685'>"+giftInfo.optString("f_prestige")+"</font>朵"));
		// The description is parsed as HTML, so markup sent by the server is rendered as styled
		// text.
		descriptionText.setText(Html.fromHtml(giftInfo.optString("f_description")));
    }
}
