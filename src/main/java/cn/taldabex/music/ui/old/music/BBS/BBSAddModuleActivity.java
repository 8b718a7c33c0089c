/*
 * Lets the user choose which forum modules appear as liked, using two grids backed by JSON arrays
 * of module objects keyed by f_id. onCreate loads the liked, default and hidden lists from
 * DataSave. It falls back to the default list when the liked value is "none", and drops hidden
 * entries that are already liked. Tapping a hidden module moves it to the end of the liked list,
 * and the remove icon on a liked module moves it to the hidden list unless its f_id is in the
 * default list. Both adapters read the activity's arrays directly, so each edit rebuilds an array
 * and notifies its adapter, and onPause writes both lists back under the keys onCreate reads.
 */
package cn.taldabex.music.ui.old.music.BBS;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class BBSAddModuleActivity extends BasicActivity implements TopWidget.ClickBack {

    private DataSave dataSave;
    /**
     * Modules offered for adding back, shown in the lower grid and persisted under hidemodule.
     */
    private JSONArray hidemoduleArray;
    /**
     * Modules shown in the upper grid in display order, persisted under pLikeModule.
     */
    private JSONArray pLikeModuleArray;
    /**
     * Modules whose f_id the remove handler refuses to drop from the liked list.
     */
    private JSONArray defaultArray;

    /**
     * Scratch array for rebuilding the hidden list without one entry; each edit builds the new
     * array here and then copies it back into the field.
     */
    private JSONArray temphidemoduleArray;
    /**
     * Scratch array for rebuilding the liked list without the removed entry.
     */
    private JSONArray temppLikeModuleArray;

    /**
     * Set during each removal to whether the removed f_id is already in the hidden list, so it is
     * not added twice.
     */
    private boolean hidehas;
    private GridView gridView;
    private GridView allGridView;
    AddListAdapter addListAdapter;
    AllListAdapter allListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        dataSave = DataSave.getDataSave();

        // A stored value of "none" means no liked list has been saved yet, and the default list is
        // parsed in its place below.
        String pLikeModuleStr = (dataSave.Load_String("pLikeModule"));
        String defaultModuleStr = (dataSave.Load_String("defaultmodule"));

        // A parse failure is only logged and leaves the array null; the null checks below replace
        // it with an empty array.
        try {
            defaultArray = new JSONArray(defaultModuleStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String hidemoduleStr = dataSave.Load_String("hidemodule");
        if (pLikeModuleStr.equals("none")) {
            try {
                pLikeModuleArray = new JSONArray(defaultModuleStr);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            try {
                pLikeModuleArray = new JSONArray(pLikeModuleStr);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // The hidden list is optional: a null or "none" value leaves it empty.
        if (hidemoduleStr != null&&!hidemoduleStr.equals("none")) {

            try {
                hidemoduleArray = new JSONArray(hidemoduleStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int index = 0;
        temphidemoduleArray = new JSONArray();
        // Each array is made non-null here so the loops, both adapters and onPause can call
        // length() and toString() without further checks.
        if (hidemoduleArray == null) {
            hidemoduleArray = new JSONArray();
        }
        if (pLikeModuleArray == null) {
            pLikeModuleArray = new JSONArray();
        }
        if (defaultArray == null) {
            defaultArray = new JSONArray();
        }
        // keep only hidden modules that are not already in the liked list
        for (int i = 0; i < hidemoduleArray.length(); i++) {

            // Compares f_id against every liked entry. For example, hidden [A,B] with liked [B]
            // leaves only A.
            boolean found = false;
            for (int j = 0; j < pLikeModuleArray.length(); j++) {
                try {
                    if (hidemoduleArray.getJSONObject(i).getString("f_id").equals(pLikeModuleArray.getJSONObject(j).getString("f_id"))) {
                        found = true;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (!found) {

                try {
                    // Writing at index keeps the copy contiguous, because index advances only
                    // after a successful put.
                    temphidemoduleArray.put(index, hidemoduleArray.getJSONObject(i));
                    index++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Copies the filtered entries back, so at load time hidemoduleArray holds only modules
        // whose f_id is absent from the liked list.
        hidemoduleArray = new JSONArray();
        for (int i = 0; i < temphidemoduleArray.length(); i++) {
            try {
                hidemoduleArray.put(i, temphidemoduleArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        gridView = (GridView) findViewById(R.id.myGridview);
        // A transparent selector removes the grid's press highlight.
        ColorDrawable cd = new ColorDrawable(0);
        gridView.setSelector(cd);
        addListAdapter = new AddListAdapter();
        gridView.setAdapter(addListAdapter);
        // Taps on liked modules do nothing; removal goes through each item's remove icon.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });


        allGridView = (GridView) findViewById(R.id.hide_myGridview);
        ColorDrawable ca = new ColorDrawable(0);
        allGridView.setSelector(ca);
        allListAdapter = new AllListAdapter();
        allGridView.setAdapter(allListAdapter);
        allGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Moves the tapped hidden module to the end of the liked list while every other
                // entry is copied, in order, into a new hidden array. For example, hidden [A,B,C]
                // with i=1 gives hidden [A,C] and appends B to liked.
                temphidemoduleArray = new JSONArray();
                int index = 0;
                for (int j = 0; j < hidemoduleArray.length(); j++) {
                    if (j != i) {

                        try {
                            temphidemoduleArray.put(index, hidemoduleArray.get(j));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        index++;

                    } else {
                        try {
                            // Appending at length() puts the module last, so it shows at the end
                            // of the upper grid.
                            pLikeModuleArray.put(pLikeModuleArray.length(), hidemoduleArray.get(j));
                            addListAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
                hidemoduleArray = new JSONArray();
                for (int k = 0; k < temphidemoduleArray.length(); k++) {
                    try {
                        hidemoduleArray.put(k, temphidemoduleArray.get(k));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // The upper grid is notified inside the loop, and the lower one only after the new
                // hidden array is in place.
                allListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adapter for the upper grid. It reads pLikeModuleArray at call time, so replacing that field
     * and notifying is enough to redraw.
     */
    public class AddListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pLikeModuleArray.length();
        }

        @Override
        public Object getItem(int i) {
            Object obj =null;
            try {
                obj = pLikeModuleArray.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A fresh row is inflated on every call and the recycled view is ignored, so each row
            // gets its own remove listener bound to position i.
            final View view1 = LayoutInflater.from(thisActivity).inflate(R.layout.bbs_forum_item, null);


            TextView tv = (TextView) view1.findViewById(R.id.forumName);
            ImageView processImg = (ImageView) view1.findViewById(R.id.myforum_icon);
            final ImageView remove = (ImageView) view1.findViewById(R.id.remove);
            try {
                tv.setText(pLikeModuleArray.getJSONObject(i).getString("f_description"));

                String url = pLikeModuleArray.getJSONObject(i).getString("f_picurl");

                // An empty f_picurl shows the app icon. Otherwise a bundled drawable named bbs_
                // plus the f_id is used, and the URL is loaded only when no such drawable exists.
                if (url.length()!=0) {

                    Drawable drawable = Utils.getDrawableResource(thisActivity, "bbs_" + pLikeModuleArray.getJSONObject(i).optString("f_id"));
                    if (drawable != null) {
                        processImg.setImageDrawable(drawable);
                    }else{
                        Utils.asyncImageLoad(url, processImg, null, 0);
                    }
                } else {
                    processImg.setImageResource(R.drawable.app_icon);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Rebuilds the liked list without position i. The default-list check does not
                    // depend on j, so when it matches it returns on the first pass, before
                    // anything is copied or added to the hidden list, and both lists stay
                    // unchanged.
                    temppLikeModuleArray = new JSONArray();

                    int index = 0;
                    for (int j = 0; j < pLikeModuleArray.length(); j++) {

                        for (int k = 0; k < defaultArray.length(); k++) {
                            try {

                                if (defaultArray.getJSONObject(k).getString("f_id").equals(pLikeModuleArray.getJSONObject(i).getString("f_id"))) {
                                    Utils.showMessageToast(thisActivity, "默认的模块，不能修改！");
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (i != j) {
                            try {
                                temppLikeModuleArray.put(index, pLikeModuleArray.get(j));
                                index++;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {

                                // The removed module goes to the hidden list only if its f_id is
                                // not already there.
                                String f_id = pLikeModuleArray.getJSONObject(j).getString("f_id");
                                hidehas = false;
                                for (int k = 0; k < hidemoduleArray.length(); k++) {
                                    if (hidemoduleArray.getJSONObject(k).getString("f_id").equals(f_id)) {
                                        hidehas = true;
                                    }
                                }
                                if (!hidehas) {
                                    hidemoduleArray.put(hidemoduleArray.length(), pLikeModuleArray.get(j));
                                    allListAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                    // Swapping in the rebuilt array shifts later items down by one. Notifying
                    // redraws every row, so each remove listener is bound to its new position.
                    pLikeModuleArray = new JSONArray();
                    for (int k = 0; k < temppLikeModuleArray.length(); k++) {
                        try {
                            pLikeModuleArray.put(k, temppLikeModuleArray.get(k));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    addListAdapter.notifyDataSetChanged();
                }
            });

            return view1;

        }
    }

    /**
     * Adapter for the lower grid of hidden modules. getItem returns null, and the click handler
     * reads hidemoduleArray by position instead.
     */
    public class AllListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return hidemoduleArray.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // As in the upper grid, a fresh row is inflated on each call, and the icon rules match
            // AddListAdapter.getView.
            final View view1 = LayoutInflater.from(thisActivity).inflate(R.layout.bbs_remove_forum_item, null);


            TextView tv = (TextView) view1.findViewById(R.id.remove_forumName);
            ImageView processImg = (ImageView) view1.findViewById(R.id.remove_myforum_icon);

            try {
                tv.setText(hidemoduleArray.getJSONObject(i).getString("f_description"));

                String url = hidemoduleArray.getJSONObject(i).getString("f_picurl");

                if (url.length()!=0) {

                    Drawable drawable = Utils.getDrawableResource(thisActivity, "bbs_" + hidemoduleArray.getJSONObject(i).optString("f_id"));
                    if (drawable != null) {
                        processImg.setImageDrawable(drawable);
                    }else{
                        Utils.asyncImageLoad(url, processImg, null, 0);
                    }
                } else {
                    processImg.setImageResource(R.drawable.app_icon);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view1;

        }
    }

    @Override
    public TopWidget getTopWidget() {
        // Passing this as the back listener routes the top-bar back button to clickBack.
        TopWidget topWidget = new TopWidget(this);

        topWidget.hidePostInvidition();
        topWidget.setTitle("添加");
        topWidget.setBackListener(this);

        return topWidget;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_bbsaddmoudel;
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
    public void onLoader() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving in onPause stores the edits whenever the screen leaves the foreground, including
        // through either back path; the keys match those read in onCreate.
        dataSave.Save_String(pLikeModuleArray.toString(), "pLikeModule");
        dataSave.Save_String(hidemoduleArray.toString(), "hidemodule");
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void clickBack() {
        // The top-bar back and the system back both report RESULT_OK to the caller.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
