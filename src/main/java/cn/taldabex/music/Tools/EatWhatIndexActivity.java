/*
 * Shows the detail page of one food, whose id arrives as the int extra id. onLoader reads the id.
 * When the id is nonzero and the network is up, it sends the id to the music module's GetFoodByID
 * call. onResponse then fills the title bar, the image, the names and eight optional text sections
 * from the reply's result object. A zero id, no network, or a reply without a result shows an
 * error message instead.
 */
package cn.taldabex.music.Tools;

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
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class EatWhatIndexActivity extends BasicActivity implements ApiRequestTask.ResponseListener {
    /**
     * Kept from getTopWidget so that onResponse can set the title to the food's name once the
     * reply arrives.
     */
    private TopWidget topWidget;

    /**
     * Id from the launching intent. A value of 0 means the extra was absent or zero, and no
     * request is made.
     */
    private int foodId;
    /* 请求识别码 */
    private int requestCode = 103;

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_eatwhatindex;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public TopWidget getTopWidget() {
        topWidget = new TopWidget(thisActivity);
        topWidget.showBackButton();
        return topWidget;
    }

    @Override
    public void onLoader() {
        /* 初始化页面 */
        foodId = getIntent().getIntExtra("id", 0);
        // 0 is the default passed to getIntExtra, so a missing id lands here and shows the busy
        // message.
        if (foodId == 0) {
            AppUtils.showMessage(thisActivity, "系统繁忙请重试！", true);
        } else {
            loadFood();
        }
    }

    private void loadFood() {
        // Without a network no request is sent, and the same busy message as for a missing id is
        // shown.
        if (AppUtils.isNetworkAvailable(thisActivity)) {
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                // The id is sent as a UTF-8 multipart field named id, matching the field the
                // search screen passes as the intent extra.
                entity.addPart("id", new StringBody(foodId + "", Charset.forName(HTTP.UTF_8)));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            ApiRequestTask task = new ApiRequestTask(thisActivity,
                    "GetFoodByID", entity, requestCode);
            task.setModule("music");
            task.setRequestType(1);
            task.setResponseListener(this);
            task.execute();
        } else {
            AppUtils.showMessage(thisActivity, "系统繁忙请重试！", true);
        }

    }

    @Override
    public void onResponse(JSONObject json, int requestCode) {
        // Only a non-null reply with a result object to this page's own request code fills the
        // page. Every other case shows the failure message.
        if (requestCode == this.requestCode && json != null
                && json.optJSONObject("result") != null) {
            JSONObject list = json.optJSONObject("result");
            // The title bar and the header text both show f_name.
            topWidget.setTitle(list.optString("f_name"));
            ImageView headImg = (ImageView) thisActivity.findViewById(R.id.foodImage);
            AppUtils.loadImage(list.optString("f_picurl"), headImg, null, R.drawable.default_view_image);
            TextView name = (TextView) thisActivity.findViewById(R.id.titleNameFood);
            name.setText(list.optString("f_name"));
            TextView alias = (TextView) thisActivity.findViewById(R.id.titleNameFoodAlias);
            alias.setText(list.optString("f_alias"));
            // Each of the eight sections follows one rule. A non-empty field fills its item view
            // and makes it visible. An empty or missing field, for which optString gives an empty
            // string, hides the section's title and leaves the item view as the layout set it.
            if (list.optString("f_better").length() != 0) {
                TextView goodItem = (TextView) thisActivity.findViewById(R.id.goodItem);
                goodItem.setText(list.optString("f_better"));
                goodItem.setVisibility(View.VISIBLE);
            } else {
                TextView goodTitle = (TextView) thisActivity
                        .findViewById(R.id.goodTitle);
                goodTitle.setVisibility(View.GONE);

            }
            if (list.optString("f_bad").length() != 0) {
                TextView badItem = (TextView) thisActivity.findViewById(R.id.badItem);
                badItem.setText(list.optString("f_bad"));
                badItem.setVisibility(View.VISIBLE);
            } else {
                TextView badTitle = (TextView) thisActivity.findViewById(R.id.badTitle);
                badTitle.setVisibility(View.GONE);

            }
            if (list.optString("f_sexflavor").length() != 0) {
                TextView sexflavorItem = (TextView) thisActivity
                        .findViewById(R.id.sexflavorItem);
                sexflavorItem.setText(list.optString("f_sexflavor"));
                sexflavorItem.setVisibility(View.VISIBLE);
            } else {
                TextView sexflavorTitle = (TextView) thisActivity
                        .findViewById(R.id.sexflavorTitle);
                sexflavorTitle.setVisibility(View.GONE);

            }
            if (list.optString("f_forg").length() != 0) {
                TextView forgItem = (TextView) thisActivity.findViewById(R.id.forgItem);
                forgItem.setText(list.optString("f_forg"));
                forgItem.setVisibility(View.VISIBLE);
            } else {
                TextView forgTitle = (TextView) thisActivity.findViewById(R.id.forgTitle);
                forgTitle.setVisibility(View.GONE);

            }
            if (list.optString("f_nutrition").length() != 0) {
                TextView nutritionItem = (TextView) thisActivity
                        .findViewById(R.id.nutritionItem);
                nutritionItem.setText(list.optString("f_nutrition"));
                nutritionItem.setVisibility(View.VISIBLE);
            } else {
                TextView nutritionTitle = (TextView) thisActivity
                        .findViewById(R.id.nutritionTitle);
                nutritionTitle.setVisibility(View.GONE);

            }
            if (list.optString("f_effect").length() != 0) {
                TextView effectItem = (TextView) thisActivity.findViewById(R.id.effectItem);
                effectItem.setText(list.optString("f_effect"));
                effectItem.setVisibility(View.VISIBLE);
            } else {
                TextView effectTitle = (TextView) thisActivity.findViewById(R.id.effectTitle);
                effectTitle.setVisibility(View.GONE);

            }
            if (list.optString("f_taboo").length() != 0) {
                TextView tabooItem = (TextView) thisActivity.findViewById(R.id.tabooItem);
                tabooItem.setText(list.optString("f_taboo"));
                tabooItem.setVisibility(View.VISIBLE);
            } else {
                TextView tabooTitle = (TextView) thisActivity.findViewById(R.id.tabooTitle);
                tabooTitle.setVisibility(View.GONE);

            }
            if (list.optString("f_choose").length() != 0) {
                TextView chooseItem = (TextView) thisActivity.findViewById(R.id.chooseItem);
                chooseItem.setText(list.optString("f_choose"));
                chooseItem.setVisibility(View.VISIBLE);
            } else {
                TextView chooseTitle = (TextView) thisActivity.findViewById(R.id.chooseTitle);
                chooseTitle.setVisibility(View.GONE);

            }

        } else {
            AppUtils.showMessage(thisActivity, "获取数据失败，请重试！", true);

        }
    }

    /**
     * Empty: this page has no list to refresh or page through.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

}
