/*
 * Shows a forum index: a list of modules under a header that holds an auto-scrolling image banner
 * and buttons for posting, the online screen and adding modules. On view creation it restores the
 * module and banner arrays cached in DataSave, so the list appears before any network call. A
 * pull-to-refresh runs DataTask, which fetches "MusicGetDisplayList", rebuilds bbsArray and
 * flashArray, writes them back to DataSave, and then refreshes the pager and the list. The adapter
 * reads bbsArray directly, so the task, onActivityResult and the adapter all share that field
 * instead of holding their own copies.
 */
package cn.taldabex.music.ui.old.music.index.old;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.Rounded.RoundedImageView;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager.AutoScrollViewPager;
import cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager.CirclePage;
import cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager.ImagePagerAdapter;
import cn.taldabex.music.ui.old.music.BBS.BBSAddModuleActivity;
import cn.taldabex.music.ui.old.music.BBS.BBSListContentActivity;
import cn.taldabex.music.ui.old.music.BBS.BBSListProductActivity;
import cn.taldabex.music.ui.old.music.BBS.BBSOnLineActivity;
import cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView listener so pull gestures call onRefresh and onLoadMore on this
 * fragment.
 */
@Deprecated
public class BBSIndexFragment extends Fragment implements XListView.IXListViewListener {

    private ListAdapter adapter;
    private XListView listView;
    private AutoScrollViewPager viewPager;
    private CirclePage indicator;
    private View flash_view;
    private LayoutInflater inflater;
    /**
     * Static handle to the most recently constructed or created instance, reassigned in both the
     * constructor and onCreateView.
     */
    public static BBSIndexFragment mFragment;
    /**
     * Every intent, inflater and toast here uses this activity, taken from MainActivity.mActivity
     * rather than from getActivity().
     */
    private Activity thisActivity;
    /**
     * Reset to true in each onCreateView, so every new list view gets the banner header exactly
     * once.
     */
    private boolean isFristAddHeader = true;

    /**
     * Chooses between firstLoadAdv, which also attaches the page listener, and loadAdv on later
     * refreshes.
     */
    private boolean isFirstLoadAdv = true;
    /**
     * Banner entries handed to ImagePagerAdapter; its length drives the indicator count and the
     * page modulo.
     */
    private JSONArray flashArray;
    private ImagePagerAdapter imagePagerAdapter;
    public boolean isInit = false;
    /**
     * Module rows backing the list; row i of the adapter shows entry i of this array.
     */
    private JSONArray bbsArray;
    private long time;

    /**
     * Set when the add-module screen is opened, so onResume knows to refresh once on return.
     */
    private boolean isbackforadd = false;

    /**
     * mFragment and thisActivity are filled here too, so both are set before any view exists.
     */
    public BBSIndexFragment() {
        super();
        mFragment = this;
        thisActivity = MainActivity.mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bbs_fragment, container, false);
        mFragment = this;
        thisActivity = MainActivity.mActivity;
        listView = view.findViewById(R.id.bbslist);
        isFristAddHeader = true;

        LayoutInflater mInflater = (LayoutInflater) thisActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it is attached later with addHeaderView.
        flash_view = mInflater.inflate(R.layout.list_flash_layout, null);
        RelativeLayout post_btn = flash_view.findViewById(R.id.pushbtn);
        RelativeLayout search_btn = flash_view.findViewById(R.id.sposebtn);
        TextView addbtn = flash_view.findViewById(R.id.addbtn);
        post_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // A logged-out user goes to the login screen, which gets the posting screen's
                // class name under "activity".
                if (Utils.isLogin()) {
                    intent.setClass(thisActivity, BBSPostingActivity.class);
                } else {
                    intent.putExtra("activity", "cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity");
                    intent.setClass(thisActivity, UserLoginActivity.class);
                }
                thisActivity.startActivity(intent);
            }
        });

        search_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(thisActivity, BBSOnLineActivity.class);
                startActivity(it);
            }
        });
        addbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(thisActivity, BBSAddModuleActivity.class);
                // Sets the flag before leaving, so onResume refreshes after the add-module screen
                // closes.
                BBSIndexFragment.this.isbackforadd = true;
                startActivityForResult(it, 200);
            }
        });
        viewPager = (AutoScrollViewPager) flash_view.findViewById(R.id.viewpager);
        // Banner height is three eighths of the display width, e.g. 1080 px wide gives 1080 * 3 /
        // 8 = 405 px.
        int width = thisActivity.getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width * 3 / 8);
        viewPager.setLayoutParams(params);
        indicator = (CirclePage) flash_view.findViewById(R.id.indicator);

        // Only pull-to-refresh is used; loading more is turned off and onLoadMore does nothing.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // With header views, ListView wraps the adapter: header rows report id -1, and
                // data rows get ArrayAdapter's id, which is the index into bbsArray.
                JSONObject json = bbsArray.optJSONObject((int) id);
                // header rows have no entry in the list data
                if (json == null) {
                    return;
                }
                Intent intent = null;
                // The product screen opens only for an entry whose f_sp is "tefufen" and whose
                // istop is 1; every other entry opens the content screen.
                if (json.optString("f_sp").equals("tefufen") && json.optInt("istop") == 1) {
                    intent = new Intent(thisActivity,
                            BBSListProductActivity.class);
                } else {
                    intent = new Intent(thisActivity,
                            BBSListContentActivity.class);
                }
                intent.putExtra("istop", json.optInt("istop"));
                // Top-level entries pass their own f_id as cid, the rest pass their parent id; eid
                // is always the entry's own f_id.
                if (json.optInt("istop") == 1) {
                    intent.putExtra("cid", json.optString("f_id"));
                } else {
                    intent.putExtra("cid", json.optString("f_parent_id"));
                }

                intent.putExtra("eid", json.optString("f_id"));
                startActivity(intent);
            }
        });

        // The cached strings come from an earlier DataTask run. If parsing fails, the field keeps
        // its previous value, which is null on first creation.
        DataSave dataSave = DataSave.getDataSave();
        String bbsIndex = dataSave.Load_String("bbsIndex");
        String flashIndex = dataSave.Load_String("flashIndex");
        if (flashIndex != null) {
            try {
                flashArray = new JSONArray(flashIndex);
            } catch (JSONException e) {
            }
        } else {
            flashArray = new JSONArray();
        }

        if (bbsIndex != null) {
            try {
                bbsArray = new JSONArray(bbsIndex);
            } catch (JSONException e) {
            }
        } else {
            bbsArray = new JSONArray();
        }

        // The adapter holds no items of its own; getCount and getView read bbsArray, so
        // notifyDataSetChanged is enough after bbsArray is replaced.
        adapter = new ListAdapter(thisActivity, listView);
        listView.setHeaderDividersEnabled(false);
        listView.setAdapter(adapter);

        // The flag makes sure the banner header is added at most once per created list view.
        if (isFristAddHeader) {
            isFristAddHeader = false;
            listView.setHeaderDividersEnabled(false);
            listView.addHeaderView(flash_view, null, true);
        }
        // Cached banner entries are shown at once, and this call clears isFirstLoadAdv, so a later
        // refresh uses loadAdv.
        if (flashArray != null && flashArray.length() > 0)
            firstLoadAdv();

        return view;
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Marks that a refresh has been requested at least once.
        isInit = true;
        // The request starts only when a network is available; otherwise a toast asks the user to
        // enable wifi or mobile data.
        if (Utils.isNetWorkAvailable(thisActivity))
            new DataTask().execute("");

        else {
            Utils.showMessageToast(thisActivity, "网络连接错误，请打开wifi或数据网络");
        }
    }

    /**
     * Fetches the display list off the main thread, then rebuilds and caches the list and banner
     * on the main thread.
     */
    public class DataTask extends AsyncTask<String, Integer, String> {

        public JSONObject jsonObject;
        public AppProgressDialog waitdialog;

        /**
         * Private, so only this fragment creates and runs the task.
         */
        private DataTask() {
        }

        @Override
        public void onPreExecute() {
            // The wait dialog shown here is hidden first in onPostExecute, before any early
            // return.
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        public String doInBackground(String... params) {
            Transceiver transceiver = new Transceiver();
            FormBody.Builder builder = transceiver.getFormBodyBuilder();
            DataSave dataSave = DataSave.getDataSave();
            try {
                // Sends "0" as userid when logged out or when the stored uid is null or empty.
                String id = Utils.isLogin() ? dataSave.Load_String("uid") : "0";
                builder.add("userid", (id == null || id.length() < 1) ? "0" : id);
                jsonObject = transceiver.getBbsJSONObject("MusicGetDisplayList", builder);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The return value is unused; the response reaches onPostExecute through the
            // jsonObject field.
            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(String result) {
            Utils.hideWait(waitdialog);
            // Returns early when the fragment has no list view.
            if (listView == null)
                return;
            // Ends the pull-to-refresh indicators even when the request failed.
            listView.stopRefresh();
            listView.stopLoadMore();
            DataSave dataSave = DataSave.getDataSave();
            // Cleared before the null check, so a failed request leaves flashArray empty while the
            // pager keeps its current adapter.
            flashArray = new JSONArray();

            if (jsonObject == null) {
                return;
            }
            JSONArray moduleArray = jsonObject.optJSONArray("module");
            JSONArray hideArray = jsonObject.optJSONArray("hidemodule");
            String pLikeModule = dataSave.Load_String("pLikeModule");
            JSONArray likeModule = null;
            try {
                likeModule = new JSONArray(pLikeModule);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Unless "pLikeModule" is stored as "none", the list becomes the server's modules
            // merged with the liked hidden modules; otherwise it is a plain copy of "module".
            if (!dataSave.Load_String("pLikeModule").equals("none")) {
                bbsArray = new JSONArray();
                bbsArray = updateLikeModule(moduleArray, hideArray, likeModule);
            } else {
                bbsArray = new JSONArray();
                for (int i = 0; i < moduleArray.length(); i++) {
                    try {
                        bbsArray.put(moduleArray.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            JSONArray flash = jsonObject.optJSONArray("flash");
            for (int i = 0; i < flash.length(); i++) {
                try {
                    flashArray.put(flash.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Saves the list and banner for the next onCreateView, plus the raw default and hidden
            // module lists.
            dataSave.Save_String(bbsArray.toString(), "bbsIndex");
            dataSave.Save_String(flash.toString(), "flashIndex");
            dataSave.Save_String(moduleArray.toString(), "defaultmodule");
            dataSave.Save_String(hideArray.toString(), "hidemodule");
            // The banner is hidden when the response has no flash entries; the list is redrawn in
            // both cases.
            if (flashArray != null && flashArray.length() != 0) {
                viewPager.setVisibility(View.VISIBLE);
                if (flashArray.length() > 0) {
                    // The first load creates the pager adapter and attaches the page listener;
                    // later loads only swap the adapter.
                    if (isFirstLoadAdv) {
                        firstLoadAdv();
                    } else
                        loadAdv(flashArray);
                }
                adapter.notifyDataSetChanged();
            } else {
                viewPager.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Binds flashArray to the pager, sets the indicator count, starts cyclic auto-scroll and
     * installs the page listener that keeps the indicator in step.
     */
    public void firstLoadAdv() {
        isFirstLoadAdv = false;
        imagePagerAdapter = new ImagePagerAdapter(thisActivity, true, flashArray);
        viewPager.setAdapter(imagePagerAdapter);
        indicator.setCount(flashArray.length());
        viewPager.setCycle(true);
        viewPager.setInterval(5000);
        viewPager.startAutoScroll();
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Does the same as firstLoadAdv except for the page listener, which stays from the first load;
     * the banner comes from the flashArray field.
     */
    private void loadAdv(JSONArray array) {
        imagePagerAdapter = new ImagePagerAdapter(thisActivity, true, flashArray);
        viewPager.setAdapter(imagePagerAdapter);
        indicator.setCount(flashArray.length());
        viewPager.setCycle(true);
        viewPager.setInterval(5000);
        viewPager.startAutoScroll();

    }

    /**
     * Builds module rows from bbsArray by position; the ArrayAdapter base list stays empty.
     */
    public class ListAdapter extends ArrayAdapter<Object> {

        private final Activity mActivity;

        public ListAdapter(Activity activity, ListView listview) {
            super(activity, 0);
            mActivity = activity;
        }

        @Override

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, and convertView is never reused.
            convertView = mInflater.inflate(R.layout.bbs_item_layout, null);
            RoundedImageView imageview = (RoundedImageView) convertView
                    .findViewById(R.id.nimageview);
            TextView descriptionTextView = (TextView) convertView
                    .findViewById(R.id.description);
            TextView threadsTextView = (TextView) convertView
                    .findViewById(R.id.threads);
            TextView reviewsTextView = (TextView) convertView
                    .findViewById(R.id.reviews);
            TextView ruleTextView = (TextView) convertView
                    .findViewById(R.id.rule);
            TextView todayTextView = (TextView) convertView
                    .findViewById(R.id.today_reviews);
            JSONObject itemObject = bbsArray.optJSONObject(position);
            descriptionTextView.setText(itemObject
                    .optString("f_description"));
            // The leading spaces and the "今日 : " prefix are added to the server values for
            // display.
            threadsTextView.setText("  " + itemObject.optString("f_threads"));
            reviewsTextView.setText("  " + itemObject.optString("f_reviews"));
            ruleTextView.setText(" " + itemObject.optString("f_rule"));
            todayTextView.setText("今日 : "
                    + itemObject.optString("f_todayreviews"));
            String indexpic = itemObject.optString("f_picurl");
            imageview.setCornerRadius(3);
            // skip images on mobile data when the wifi-only setting is on
            if ((!(DataSave.getDataSave().Load_Int("isWifi") == 1) || !Utils.checkNetworkInfo(thisActivity).equals("mobile"))
                    && !(indexpic.length() == 0)) {
                // A drawable bundled as "bbs_" plus the module id takes priority; the f_picurl
                // image is downloaded only when no such resource exists.
                Drawable localImg = Utils.getDrawableResource(thisActivity, "bbs_" + itemObject.optString("f_id"));
                if (localImg != null)
                    imageview.setImageDrawable(localImg);
                else
                    Utils.asyncImageLoad(indexpic, imageview,
                            null, 0);
            }

            return convertView;

        }

        @Override
        public int getCount() {
            // bbsArray is null when cached or stored JSON failed to parse, and the list then shows
            // no rows.
            if (bbsArray == null)
                return 0;
            return bbsArray.length();
        }

    }

    /**
     * Keeps each hidden module (arr2) whose f_id appears in the liked list (arr3), in arr2's
     * order. The break stops after the first match, so each is added at most once. For example,
     * hidden [A, B, C] and liked [C, A] give [A, C]. These are passed with arr1 to
     * Utils.joinJSONArray, and the result is stored as "pLikeModule" and returned.
     */
    private JSONArray updateLikeModule(JSONArray arr1, JSONArray arr2,
                                       JSONArray arr3) {
        JSONArray updateArr = new JSONArray();
        int index = 0;
        for (int i = 0; i < arr2.length(); i++) {
            for (int k = 0; k < arr3.length(); k++) {
                String title2 = arr2.optJSONObject(i).optString("f_id");
                String title3 = arr3.optJSONObject(k).optString("f_id");

                if (title2.equals(title3)) {
                    try {
                        updateArr.put(index, arr2.optJSONObject(i));
                        index++;
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        JSONArray dataArray = new JSONArray();
        dataArray = Utils.joinJSONArray(arr1, updateArr);
        DataSave dataSave = DataSave.getDataSave();
        dataSave.Save_String(dataArray.toString(), "pLikeModule");
        return dataArray;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Auto-scroll restarts on every resume and stops in onPause, so the banner only moves
        // while the fragment is visible.
        viewPager.startAutoScroll();
        // Refreshes only on the first resume after the add-module screen was opened, then clears
        // the flag, so ordinary resumes do not refetch.
        if ((System.currentTimeMillis() - time) > 3600 && isbackforadd) {
            onRefresh();
            isbackforadd = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code used by the add button. The list is reloaded from "pLikeModule"
        // whatever the result code, and a parse failure leaves bbsArray null and the list empty.
        if (requestCode == 200) {
            bbsArray = null;
            DataSave dataSave = DataSave.getDataSave();
            String module = dataSave.Load_String("pLikeModule");
            try {
                bbsArray = new JSONArray(module);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        viewPager.stopAutoScroll();
    }

    /**
     * Attaches a fresh adapter, so the list is rebuilt from the current bbsArray.
     */
    public void listItem() {
        adapter = new ListAdapter(thisActivity, listView);
        listView.setAdapter(adapter);
    }

    /**
     * Keeps the dot indicator in step with the cycling banner.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Guards the modulo below against division by zero when the banner is empty.
            if (flashArray.length() == 0) {
                indicator.setCurrentPage(0);
            } else {
                // Maps the pager's position onto a banner index, e.g. 3 images and position 7 give
                // 7 % 3 = 1.
                int index = position % flashArray.length();
                indicator.setCurrentPage(index);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

}
