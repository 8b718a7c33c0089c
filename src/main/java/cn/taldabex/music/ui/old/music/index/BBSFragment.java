/*
 * Shows the forum home page: a scrollable list of forum modules under a header with a banner
 * carousel and three action buttons. initData, and each pull-to-refresh, call getNetData, which
 * posts the user id to the "MusicGetDisplayList" task and, in its listener, merges the module
 * arrays, saves them in DataSave, fills the list and loads the banner. The header is created in
 * initView, so bannerImageAdapter exists before any network reply arrives. The module list is also
 * rebuilt from the stored "pLikeModule" string when the add-module screen returns RESULT_OK. All
 * list entries are raw JSONObjects read with opt getters.
 */
package cn.taldabex.music.ui.old.music.index;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.model.CommunityFlashInfo;
import cn.taldabex.music.ui.base.BaseLazyFragment;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.BBS.BBSAddModuleActivity;
import cn.taldabex.music.ui.old.music.BBS.BBSListContentActivity;
import cn.taldabex.music.ui.old.music.BBS.BBSListProductActivity;
import cn.taldabex.music.ui.old.music.BBS.BBSOnLineActivity;
import cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazy-loading fragment that also handles clicks on the header's buttons.
 */
public class BBSFragment extends BaseLazyFragment implements View.OnClickListener {
    private SmartRefreshLayout mRefresh;
    private RecyclerView mRvList;
    private BBSOldListAdapter oldAdapter;
    private Banner viewPager;
    private BannerImageAdapter<CommunityFlashInfo> bannerImageAdapter;
    private boolean isbackforadd = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bbs;
    }

    /**
     * Runs before initData, so the adapter, refresh listener and header are in place when the
     * first reply is bound.
     */
    @Override
    public void initView(@NonNull View parentView) {
        mRefresh = parentView.findViewById(R.id.refresh);
        mRvList = parentView.findViewById(R.id.rv_list);
        mRvList.setAdapter(oldAdapter = new BBSOldListAdapter());
        // Only pull-to-refresh is wired; the whole module list arrives in one reply, so there is
        // no paging.
        mRefresh.setEnableLoadMore(false);
        mRefresh.setOnRefreshListener(refreshLayout -> getNetData());
        initHeadView();
        // Item clicks open nothing while the network is down; a toast is shown instead.
        oldAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (Utils.isNetWorkAvailable(mContext)) {
                Intent intent;
                JSONObject item = oldAdapter.getItem(position);
                // An item opens the product list only when f_sp is "tefufen" and istop is 1; every
                // other item opens the content list.
                if (item.optString("f_sp").equals("tefufen") && item.optInt("istop") == 1) {
                    intent = new Intent(mContext, BBSListProductActivity.class);
                } else {
                    intent = new Intent(mContext, BBSListContentActivity.class);
                }
                intent.putExtra("istop", item.optInt("istop"));
                // Top-level items (istop 1) pass their own f_id as cid, and other items pass their
                // parent's id. An item with f_id "7" and f_parent_id "3" and istop 0 gets cid "3"
                // and eid "7".
                if (item.optInt("istop") == 1) {
                    intent.putExtra("cid", item.optString("f_id"));
                } else {
                    intent.putExtra("cid", item.optString("f_parent_id"));
                }
                intent.putExtra("eid", item.optString("f_id"));
                startActivity(intent);
            } else {
                Utils.showMessageToast(mContext, "网络状态异常,请稍后重试！");
            }
        });
    }

    @Override
    public void initData() {
        getNetData();
    }

    /**
     * Fetches the module list and banner data from the server; the listener does all binding, so
     * nothing in the view changes until the reply arrives.
     */
    private void getNetData() {
        DataSave dataSave = DataSave.getDataSave();
        FormBody.Builder formBody = new FormBody.Builder();
        // A guest, or a logged-in user whose saved uid is null or empty, is sent as "0".
        String userID = Utils.isLogin() ? dataSave.Load_String("uid") : "0";
        formBody.add("userid", userID != null && userID.length() >= 1 ? userID : "0");
        IbaybyTask ibaybyTask = new IbaybyTask(getActivity(), "MusicGetDisplayList", formBody, -1);
        ibaybyTask.setListener((object, result) -> {
            JSONArray originalModule = object.optJSONArray("module");
            JSONArray hasAddModule = object.optJSONArray("hidemodule");
            String likeModule = dataSave.Load_String("pLikeModule");
            JSONArray likeModuleArray = null;
            try {
                likeModuleArray = new JSONArray(likeModule);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            List<JSONObject> moduleList = new ArrayList();
            JSONArray bbsJson;
            // The stored string "none" means no liked modules, so the server's module order is
            // copied unchanged. Any other stored value goes through the merge with the hidden
            // modules.
            if (!dataSave.Load_String("pLikeModule").equals("none")) {
                bbsJson = updateLikeModule(originalModule, hasAddModule, likeModuleArray);
            } else {
                bbsJson = new JSONArray();
                for (int i = 0; i < originalModule.length(); i++) {
                    try {
                        bbsJson.put(originalModule.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            // The merged list and both server arrays are cached locally under separate keys.
            dataSave.Save_String(bbsJson.toString(), "bbsIndex");
            dataSave.Save_String(originalModule.toString(), "defaultmodule");//原始板块
            dataSave.Save_String(hasAddModule.toString(), "hidemodule");//新增加的板块

            for (int i = 0; i < bbsJson.length(); i++) {
                moduleList.add(bbsJson.optJSONObject(i));
            }
            // Header views stay in place; only the module rows are replaced.
            oldAdapter.setList(moduleList);
            // Ends the refresh spinner before banner parsing, so a missing or unparsable banner
            // does not leave it spinning.
            mRefresh.finishRefresh();
            //banner部分
            JSONArray banner = object.optJSONArray("flash");//实际上是banner
            // With no "flash" array the banner keeps its previous images.
            if (banner == null) {
                return;
            }
            // Moshi maps each banner JSON object onto a CommunityFlashInfo field by field.
            Moshi moshi = new Moshi.Builder().build();
            Type type = Types.newParameterizedType(List.class, CommunityFlashInfo.class);
            JsonAdapter<List<CommunityFlashInfo>> bannerAdapter = moshi.adapter(type);
            List<CommunityFlashInfo> bannerList = null;
            try {
                bannerList = bannerAdapter.fromJson(banner.toString());
                bannerImageAdapter.setDatas(bannerList);
                bannerImageAdapter.notifyDataSetChanged();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        ibaybyTask.execute();
    }

    //模块整合以及更新
    private JSONArray updateLikeModule(JSONArray originalModule, JSONArray hasAddModule, JSONArray likeModuleArray) {
        JSONArray jsonArray = new JSONArray();
        int j = 0;
        for (int i = 0; i < hasAddModule.length(); i++) {
            for (int k = 0; k < likeModuleArray.length(); k++) {
                if (hasAddModule.optJSONObject(i).optString("f_id").equals(likeModuleArray.optJSONObject(k).optString("f_id"))) {
                    try {
                        jsonArray.put(j, hasAddModule.optJSONObject(i));
                        j++;
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        JSONArray joinedArray = new JSONArray();
        joinedArray = Utils.joinJSONArray(originalModule, jsonArray);
        //重新保存本地
        DataSave.getDataSave().Save_String(joinedArray.toString(), "pLikeModule");
        return joinedArray;
    }

    /**
     * Builds the list header: the release and new-topic buttons, the add-module button, and the
     * banner carousel, which starts empty until getNetData fills it.
     */
    private void initHeadView() {
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.header_bbs_home_page, mRvList, false);
        RelativeLayout rlReleaseBtn = headerView.findViewById(R.id.rl_bbs_release_btn);
        RelativeLayout rlTheNewTopic = headerView.findViewById(R.id.rl_the_new_topic);
        TextView addModuleButton = headerView.findViewById(R.id.fragment_bbs_add_model_bt);
        rlReleaseBtn.setOnClickListener(this);
        rlTheNewTopic.setOnClickListener(this);
        addModuleButton.setOnClickListener(this);
        viewPager = headerView.findViewById(R.id.banner_pager);
        bannerImageAdapter = new BannerImageAdapter<CommunityFlashInfo>(new ArrayList<>()) {
            @Override
            public void onBindView(BannerImageHolder holder, CommunityFlashInfo data, int position, int size) {
                Glide.with(holder.itemView)
                        .load(data.getF_picurl())
                        .into(holder.imageView);
            }
        };
        viewPager.setAdapter(bannerImageAdapter).setIndicator(new CircleIndicator(mContext));
        // Serialises the clicked banner back to JSON with Moshi so Utils.checkGoto receives the
        // full record next to its from and article-id values.
        viewPager.setOnBannerListener((data, position) -> {
            CommunityFlashInfo item = bannerImageAdapter.getData(position);
            String from = item.getF_from();
            String f_art_id = item.getF_art_id();
            JSONObject object = null;
            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<CommunityFlashInfo> myhomepage = moshi.adapter(CommunityFlashInfo.class);
            String json = myhomepage.toJson(item);
            try {
                object = new JSONObject(json);
                Utils.checkGoto(mContext, from, f_art_id, object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        oldAdapter.addHeaderView(headerView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Guests are sent to login with the posting screen's class name, so that screen can be
            // opened once login succeeds.
            case R.id.rl_bbs_release_btn:
                Intent intent = new Intent();
                if (Utils.isLogin()) {
                    intent.putExtra("is_form_bbs_publish_bt", true);
                    intent.setClass(mContext, BBSPostingActivity.class);
                } else {
                    intent.putExtra("activity", "cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity");
                    intent.setClass(mContext, UserLoginActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.rl_the_new_topic:
                startActivity(new Intent(mContext, BBSOnLineActivity.class));
                break;
            case R.id.fragment_bbs_add_model_bt:
                intent = new Intent(mContext, BBSAddModuleActivity.class);
                isbackforadd = true;
                // Request code 200 identifies this screen in onActivityResult.
                startActivityForResult(intent, 200);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Redraws the list from the locally saved "pLikeModule" string without a new server call.
        // If that string fails to parse, the list is cleared.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            List<JSONObject> moduleList = new ArrayList<JSONObject>();
            JSONArray jsonArray = new JSONArray();
            String pLikeModule = DataSave.getDataSave().Load_String("pLikeModule");
            try {
                jsonArray = new JSONArray(pLikeModule);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                moduleList.add(jsonArray.optJSONObject(i));
            }
            oldAdapter.setList(moduleList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner carousel together with the fragment.
        viewPager.destroy();
    }
}
