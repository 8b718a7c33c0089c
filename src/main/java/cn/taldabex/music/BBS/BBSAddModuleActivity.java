/*
 * Lets the user choose forum modules using two grids, one of selected modules and one of available
 * modules. Selected modules come from "pLikeModule", or from "defaultmodule" when the stored value
 * is "none". Available modules come from "hidemodule", minus any whose f_id is already selected.
 * Tapping an available cell appends that module to the selected list. A selected cell's delete
 * icon moves the module back, unless its f_id belongs to the defaults. Both lists are saved on
 * every pause, and the forum index fragment is asked to refresh when the user leaves.
 */
package cn.taldabex.music.BBS;

import common.data.local.prefs.store.PreferenceStore;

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

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.index.BBSNewIndexFragment;

import org.json.JSONArray;
import org.json.JSONException;

public class BBSAddModuleActivity extends BasicActivity implements TopWidget.OnBackListener {

    private GridView selectedGrid;
    private GridView availableGrid;

    /**
     * Modules the user has chosen, in display order; new picks are appended at the end.
     */
    private JSONArray selectedModules;
    /**
     * Modules that can still be added; after onCreate none of them shares an f_id with a selected
     * module.
     */
    private JSONArray availableModules;
    /**
     * Scratch array used to rebuild availableModules without some entries.
     */
    private JSONArray remainingModules;
    /**
     * Scratch array used to rebuild selectedModules without the deleted entry.
     */
    private JSONArray tempModules;
    /**
     * Modules whose f_id cannot be removed from the selection.
     */
    private JSONArray defaultModules;
    private PreferenceStore storage;
    /**
     * Set while deleting when the removed module's f_id is already among the available modules, so
     * it is not added twice.
     */
    private boolean duplicateFound;

    SelectedModuleAdapter selectedAdapter;
    AvailableModuleAdapter availableAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        storage = MusicApplication.getInstance().getPrefs(this);

        String likeModules = storage.getString("pLikeModule");
        String defaultModule = storage.getString("defaultmodule");
        try {
            defaultModules = new JSONArray(defaultModule);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String hideModules = storage.getString("hidemodule");

        // The stored value "none" means no saved selection, so the defaults become the starting
        // selection.
        if (likeModules.equals("none"))
        {
            try {
                selectedModules = new JSONArray(defaultModule);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            //顺序
            try {
                selectedModules=new JSONArray(likeModules);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A null or "none" value means there are no hidden modules to offer.
        if (hideModules!=null && !hideModules.equals("none"))
        {
            try {
                availableModules=new JSONArray(hideModules);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Any array that failed to parse or was absent is replaced with an empty one, so the
        // adapters and loops can call length safely.
        remainingModules=new JSONArray();
        if (availableModules==null)
        {
            availableModules=new JSONArray();
        }
        if (selectedModules==null)
        {
            selectedModules=new JSONArray();
        }
        if (defaultModules==null)
        {
            defaultModules=new JSONArray();
        }
        // drop hidden modules that are already selected
        boolean isThere=false;
        // index counts the kept entries, so each put appends. Example: available [A,B,C] and
        // selected [B] give remaining [A,C].
        int index=0;
        for (int i=0;i<availableModules.length();i++)
        {
            isThere=false;
            for (int j=0;j<selectedModules.length();j++)
            {
                try {
                    if (availableModules.getJSONObject(i).getString("f_id").equals(selectedModules.getJSONObject(j).getString("f_id")))
                    {
                        isThere=true;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (isThere==false)
            {
                try {
                    remainingModules.put(index, availableModules.getJSONObject(i));
                    index++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The filtered entries are copied into a new availableModules array.
        availableModules=new JSONArray();
        for (int i=0;i<remainingModules.length();i++)
        {
            try {
                availableModules.put(i,remainingModules.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        selectedGrid = (GridView) findViewById(2131231275);
        // A transparent selector means pressed cells are not highlighted.
        selectedGrid.setSelector(new ColorDrawable(0));
        selectedAdapter = new SelectedModuleAdapter();
        selectedGrid.setAdapter(selectedAdapter);
        selectedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Tapping a selected cell does nothing; removal works only through its delete icon.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        availableGrid=(GridView) findViewById(2131230820);
        availableGrid.setSelector(new ColorDrawable(0));
        availableAdapter=new AvailableModuleAdapter();
        availableGrid.setAdapter(availableAdapter);
        availableGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // move the clicked module from the available list to the selected list
                remainingModules=new JSONArray();
                // The clicked entry is appended to the selected list, and the rest are kept in
                // order. Example: available [A,B,C] and tapping position 1 give selected [..., B]
                // and available [A,C].
                int index=0;
                for (int i=0;i<availableModules.length();i++)
                {
                    if (i!=position)
                    {
                        try {
                            remainingModules.put(index++, availableModules.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        try {
                            selectedModules.put(selectedModules.length(),availableModules.get(i));
                            selectedAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                availableModules=new JSONArray();
                for (int i=0;i<remainingModules.length();i++)
                {
                    try {
                        availableModules.put(i,remainingModules.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                availableAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Binds selectedModules directly by position; because a new row is inflated for each call,
     * every delete listener captures the position current at bind time.
     */
    class  SelectedModuleAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return selectedModules.length();
        }

        @Override
        public Object getItem(int position) {
            Object object = null;
            try {
                object = selectedModules.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell is inflated for each call; convertView is not reused.
            View mLayout= LayoutInflater.from(BBSAddModuleActivity.this.thisActivity).inflate(2131361864, null);
            TextView nameTextView=(TextView)mLayout.findViewById(2131232371);
            ImageView imageView=(ImageView)mLayout.findViewById(2131231393);
            ImageView del=(ImageView)mLayout.findViewById(2131231389);
            try {
                nameTextView.setText(selectedModules.getJSONObject(position).getString("f_description"));

                String imgUrl = selectedModules.getJSONObject(position).getString("f_picurl");
                // A local drawable named "bbs_" plus the f_id is preferred, the URL is downloaded
                // only when none exists, and an empty URL shows the placeholder.
                if (imgUrl.length() != 0) {
                    Drawable drawable = AppUtils.getLocalDrawable(BBSAddModuleActivity.this.thisActivity, "bbs_" + selectedModules.getJSONObject(position).optString("f_id"));
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    } else {
                        AppUtils.loadImage(imgUrl, imageView, null, 0);
                    }
                }
                else
                {
                    imageView.setImageResource(2131165870);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tempModules=new JSONArray();
                    int index=0;

                    // The default check depends only on position, so it either returns on the
                    // first pass, before anything changes, or never fires.
                    for (int i=0;i<selectedModules.length();i++)
                    {
                        for (int j=0;j<defaultModules.length();j++)
                        {
                            try {
                                if (defaultModules.getJSONObject(j).getString("f_id").equals(selectedModules.getJSONObject(position).getString("f_id")))
                                {
                                    AppUtils.showToast(BBSAddModuleActivity.this.thisActivity,"默认的模块，不能修改！");
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Every other entry is copied in order; the entry at position is moved
                        // back to the available grid unless an entry with the same f_id is already
                        // there.
                        if (position!=i)
                        {
                            try {
                                tempModules.put(index++, selectedModules.get(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else //执行删除操作
                        {
                            try {
                                String fId=selectedModules.getJSONObject(i).getString("f_id");
                                duplicateFound =false;
                                for (int j=0;j<availableModules.length();j++)
                                {
                                    if (availableModules.getJSONObject(j).getString("f_id").equals(fId))
                                    {
                                        duplicateFound =true;
                                    }
                                }
                                if (duplicateFound ==false)
                                {
                                    availableModules.put(availableModules.length(),selectedModules.get(i));
                                    availableAdapter.notifyDataSetChanged();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    // The selection is rebuilt without the deleted entry, and the grid is redrawn.
                    selectedModules=new JSONArray();
                    for (int i=0;i<tempModules.length();i++)
                    {
                        try {
                            selectedModules.put(i, tempModules.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    selectedAdapter.notifyDataSetChanged();
                }
            });
            return mLayout;


        }
    }

    /**
     * Binds availableModules by position for the lower grid; clicks are handled by the grid
     * listener in onCreate.
     */
    class AvailableModuleAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return availableModules.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View mLayout= LayoutInflater.from(BBSAddModuleActivity.this.thisActivity).inflate(2131361865, null);
            TextView nameTextView=(TextView)mLayout.findViewById(2131232373);
            ImageView imageView=(ImageView)mLayout.findViewById(2131231383);
            try {
                nameTextView.setText(availableModules.getJSONObject(position).getString("f_description"));

                String imgUrl = availableModules.getJSONObject(position).getString("f_picurl");
                if (imgUrl.length() != 0) {
                    Drawable drawable = AppUtils.getLocalDrawable(BBSAddModuleActivity.this.thisActivity, "bbs_" + availableModules.getJSONObject(position).optString("f_id"));
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    } else {
                        AppUtils.loadImage(imgUrl, imageView, null, 0);
                    }
                }
                else
                {
                    imageView.setImageResource(2131165870);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            return mLayout;
        }
    }

    @Override
    public void onBackPressed() {
        // Asks the forum index fragment to refresh before leaving; onBack does the same for the
        // top bar's back button.
        BBSNewIndexFragment.instance.onRefresh();
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both lists are saved on every pause under the keys onCreate reads, so edits persist
        // without an explicit save.
        storage.saveString(selectedModules.toString(),"pLikeModule");
        storage.saveString(availableModules.toString(), "hidemodule");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The list callbacks required by the base class have no work to do here.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoader() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public TopWidget getTopWidget() {
        // Builds a top bar with a back button that routes to onBack, and the title "添加".
        TopWidget topWidget=new TopWidget(this);
        topWidget.showBackButton();
        topWidget.setTitle("添加");
        topWidget.setOnBackListener(this);
        return topWidget;
    }

    @Override
    public void onBack() {
        BBSNewIndexFragment.instance.onRefresh();
        finish();
    }

    @Override
    public int getLayout() {
        return 2131361861;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }
}
