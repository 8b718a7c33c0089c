/*
 * Fragment that loads a grid of foods from the server for the nutrient code passed in its
 * arguments, and lets the user pick foods into a second grid while a running total of their
 * ironContent values is shown in SRLText. onCreateView binds the views, builds the help popup and
 * the listeners, then loads data at once for code "gai"; for any other code the load waits until
 * setUserVisibleHint reports the page visible. ListTask posts the code to GetToolsInfo off the UI
 * thread and hands the JSON array to GridAdapter. Taps, deletes and the reset button share the
 * lists field and the total field, and each change calls setGridLines to resize the picked grid.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;

public class ToolYYFragment extends Fragment {
    private View view, helpView;
    private TextView fe_textTitle, help_title, help_jieshao, help_jianyi, textView1;
    private GridView gridView, gridView2;
    private String code;
    private ListTask listTask;
    private Transceiver trans;
    private ViewGroup.LayoutParams params;
    private JSONArray array;
    /**
     * Stays true until a load returns a non-empty array, so a failed, empty or offline load is
     * tried again the next time the page becomes visible.
     */
    private boolean isFirst = true;
    /**
     * The same list object is handed to AddGridViewAdapter, so adding or removing here changes
     * what that adapter shows once notifyDataSetChanged is called.
     */
    private List<ViewHolder> lists;
    private DisplayMetrics dm;
    /**
     * Static because the static setGridLines reads it; it is only written in onCreateView, so
     * setGridLines run before any onCreateView would size rows with 0.
     */
    private static float density;
    private AddGridViewAdapter addAdapter;
    private ImageView chongzhi, fe_zyx, fe_cancleHelp, shanchu;
    private TextView SRLText;//纳入量;
    private int INDEX = 0;
    /**
     * Sum of the picked entries' values, kept at 0 or above by the clamps in the add and delete
     * handlers.
     */
    private float total = 0;
    private DecimalFormat fnum;
    private PopupWindow pWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tool_yy_layout, container, false);
        // The arguments must hold "code"; if it is missing, code is null and the equals calls
        // below throw NullPointerException.
        code = getArguments().getString("code");
        // Must run before setTitle and Listtener, which use the views it finds and the popup it
        // creates.
        findbyID();
        setTitle();
        trans = new Transceiver();
        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lists = new ArrayList<ViewHolder>();
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        // Adapters and listeners are attached before setData so the first loaded data has
        // somewhere to go.
        Listtener();
        if (code.equals("gai")) {
            setData();
        }
        // Used only inside the click handlers, so creating it after the listeners is enough; for
        // example 3.456 formats as "3.46" and 0 as "0.00".
        fnum = new DecimalFormat("##0.00");
        return view;
    }

    @Override
    public void onDestroyView() {
        // The popup can still be open when the view goes away, so it is closed here with the view
        // that anchors it.
        if (pWindow != null) {
            pWindow.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Code "gai" already started its load in onCreateView, so it is skipped here; every other
        // code loads on the first visible call and again on later ones while isFirst stays true.
        if (isFirst && isVisibleToUser && !getArguments().getString("code").equals("gai")) setData();
    }

    private void setTitle() {
        // Each check is separate; a code matching none of them leaves the title text from the
        // layout.
        if (code.equals("xin")) {
            fe_textTitle.setText("富含锌的食物，今天你吃了哪些？");
        }
        if (code.equals("gai")) {

            fe_textTitle.setText("富含钙的食物，今天你吃了哪些？");
        }
        if (code.equals("danbaizhi")) {
            fe_textTitle.setText("富含蛋白质的食物，今天你吃了哪些？");
        }
        if (code.equals("tie")) {
            fe_textTitle.setText("富含铁的食物，今天你吃了哪些？");
        }
    }

    private void Listtener() {
        // 设置各控件的监听
        addAdapter = new AddGridViewAdapter(lists, getActivity());
        gridView2.setAdapter(addAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the ViewHolder set in GridAdapter.getView, carrying that row's
                // ironContent. The cell's holder is recycled, so the entry keeps a copy of its
                // name and amount.
                ViewHolder vholder = (ViewHolder) view.getTag();
                ViewHolder picked = new ViewHolder();
                picked.foodName = new TextView(getActivity());
                picked.foodName.setText(vholder.foodName.getText());
                picked.iron = vholder.iron;
                lists.add(picked);
                addAdapter.notifyDataSetChanged();
                setGridLines(gridView2, getActivity(), lists);
                total += vholder.iron;
                // A negative value cannot push the displayed total below zero.
                if (total < 0) {
                    total = 0;
                }
                String s = fnum.format(total);
                SRLText.setText(s);
            }
        });
        chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lists.clear();
                addAdapter.notifyDataSetChanged();
                // Passing null takes the length-0 branch of setGridLines, which sets the picked
                // grid back to wrap content.
                setGridLines(gridView2, getActivity(), null);
                total = 0;
                // Plain float concatenation shows "0.0" here, while the add and delete paths show
                // fnum's "0.00".
                SRLText.setText(total + "");
            }
        });
        fe_zyx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup drops down under fe_cancleHelp, which then becomes visible as the
                // close control; the handler below undoes all three steps.
                pWindow.showAsDropDown(fe_cancleHelp);
                fe_cancleHelp.setVisibility(View.VISIBLE);
                fe_zyx.setImageResource(R.drawable.web_preview_close);
            }
        });
        fe_cancleHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pWindow.dismiss();
                fe_cancleHelp.setVisibility(View.GONE);
                fe_zyx.setImageResource(R.drawable.question_2xhdpi);
            }
        });

    }

    //获取数据
    private void setData() {
        // When offline no task starts and isFirst keeps its value, so the next visibility change
        // tries again.
        if (Utils.isNetWorkAvailable(getActivity())) {
            listTask = new ListTask();
            listTask.execute("");
        } else {
            Utils.showMessageToast(getActivity(), "请先检查您的网络~");
        }
    }

    private void findbyID() {
        fe_textTitle = (TextView) view.findViewById(R.id.fe_textTitle);
        gridView = (GridView) view.findViewById(R.id.fe_List);
        gridView2 = (GridView) view.findViewById(R.id.fe_add_list);
        chongzhi = (ImageView) view.findViewById(R.id.fe_chongzhi);
        SRLText = (TextView) view.findViewById(R.id.fe_srl);
        fe_cancleHelp = (ImageView) view.findViewById(R.id.fe_cancleHelp);
        fe_zyx = (ImageView) view.findViewById(R.id.fe_zyx);
        help_title = (TextView) view.findViewById(R.id.help_title);
        // The help layout is inflated without a parent because it lives only in the popup; its
        // texts come from the "jieshao" and "jianyi" arguments.
        helpView = LayoutInflater.from(getActivity()).inflate(R.layout.niru_left_helper, null);
        help_jieshao = (TextView) helpView.findViewById(R.id.ny_help_jieshao);
        help_jianyi = (TextView) helpView.findViewById(R.id.ny_help_jianyi);
        textView1 = (TextView) view.findViewById(R.id.fe_textTitle1);
        textView1.setText(getArguments().getString("textview1"));
        help_title.setText(getArguments().getString("title"));
        help_jieshao.setText(getArguments().getString("jieshao"));
        help_jianyi.setText(getArguments().getString("jianyi"));
        // Full-size popup with a white background; outside touches are not set to dismiss it, so
        // only fe_cancleHelp closes it.
        pWindow = new PopupWindow(helpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pWindow.setOutsideTouchable(false);
        pWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the wait
     * dialog is shown before the request and hidden after it in every branch.
     */
    public class ListTask extends AsyncTask<String, String, String> {
        public GridAdapter adapter;
        public JSONArray obj;
        public AppProgressDialog waitdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitdialog = Utils.showWait(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            FormBody.Builder builder = new FormBody.Builder();
            try {
                builder.add("code", code);
                // Any failure is printed and leaves obj null. onPostExecute then keeps the grid as
                // it is and shows a toast.
                obj = trans.getJSONArray("GetToolsInfo", builder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is carried in obj rather than the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // An empty array sets no adapter and shows no toast, and leaves isFirst true.
            if (obj != null && obj.length() != 0) {

                // The adapter gets the static activity from ToolActivityYingyang rather than
                // getActivity().
                adapter = new GridAdapter(obj, ToolActivityYingyang.thisActivity);
                gridView.setAdapter(adapter);
                setGridViewAttri(gridView, obj);
                isFirst = false;

            } else if (obj == null) {
                Utils.showMessageToast(getActivity(), "加载失败，请稍后重试~");
            }
            Utils.hideWait(waitdialog);
        }
    }

    public class ViewHolder {
        public ImageView foodImg;
        public TextView foodName;
        /**
         * Starts at 0 and is set to each row's ironContent when the row is bound.
         */
        public double iron = 0;
    }

    public class ViewHolder2 {
        public TextView fe_item_text;
        public ImageView shanchu;
        /**
         * Float copy of the bound entry's value; the delete handler subtracts it from total.
         */
        public float tt;
    }

    /**
     * Lays the food grid out as ceil(n/2) columns, with room for one extra column. Example with 7
     * items and density 2: length is 4, width is 5*70*2 = 700 px, columns are 140 px wide with 10
     * px spacing, so the items fill 2 rows.
     */
    public static void setGridViewAttri(GridView gridView, JSONArray array) {
        // 这里按照 item的自身大小* 长度得到 默认的画 总长度和总宽度
        int length = (array.length() + 1) / 2;
        DisplayMetrics dm = new DisplayMetrics();
        ToolActivityYingyang.thisActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int itemWidth = (int) (70 * density);
        int horizonSpact = (int) (5 * density);
        int verticalSpact = (int) (5 * density);
        int totalWidth = (int) ((length + 1) * 70 * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(totalWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(itemWidth);
        gridView.setHorizontalSpacing(horizonSpact);
        gridView.setVerticalSpacing(verticalSpact);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(length);
    }

    public class GridAdapter extends BaseAdapter {
        public JSONArray obj;
        public Activity thisActivity;

        public GridAdapter(JSONArray obj, Activity activity) {
            super();
            this.obj = obj;
            thisActivity = activity;
        }

        @Override
        public int getCount() {
            // The returned count follows the array given to the constructor; getItem and getItemId
            // return nothing useful, so the click handler reads the tag instead.
            return obj.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new cell is inflated only when there is no view to recycle; a recycled view brings
            // its holder back through the tag.
            if (convertView == null) {
                convertView = new View(thisActivity);
                convertView = LayoutInflater.from(thisActivity).inflate(R.layout.iron_item, null);
                holder = new ViewHolder();
                holder.foodImg = (ImageView) convertView.findViewById(R.id.fe_item_image);
                holder.foodName = (TextView) convertView.findViewById(R.id.fe_item_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The holder is refilled on every bind, so a recycled cell always carries the values
            // of its current position.
            holder.iron = obj.optJSONObject(position).optDouble("ironContent");
            holder.foodName.setText(obj.optJSONObject(position).optString("title"));
            // The image is loaded asynchronously into the bound image view.
            Utils.asyncImageLoad(obj.optJSONObject(position).optString("imageURL"), holder.foodImg, null, 0);
            return convertView;
        }
    }

    public class AddGridViewAdapter extends BaseAdapter {
        public List list;
        public Activity thisActivity;

        public AddGridViewAdapter(List lists, Activity activity) {
            list = lists;
            thisActivity = activity;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            //1 创建viewholder，填充自己的布局
            if (convertView == null) {
                convertView = new View(thisActivity);
                convertView = LayoutInflater.from(thisActivity).inflate(R.layout.calcium_grid_item, null);
                holder = new ViewHolder2();
                holder.fe_item_text = (TextView) convertView.findViewById(R.id.fe_item_text_add);
                holder.shanchu = (ImageView) convertView.findViewById(R.id.fe_delete_food);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            // Entries are the ViewHolder copies made in onItemClick, so the cast matches what the
            // list holds.
            ViewHolder vHolder = (ViewHolder) list.get(position);
            float zl = (float) vHolder.iron;
            holder.tt = zl;
            CharSequence text = vHolder.foodName.getText();
            holder.fe_item_text.setText(text);
            final ViewHolder2 vholder2 = holder;
            // A new listener is set on every bind and captures this bind's position and holder. A
            // click removes that entry, subtracts its value, updates the total text and the grid,
            // and resizes the grid.
            holder.shanchu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.remove(position);
                    total -= vholder2.tt;
                    if (total < 0) {
                        total = 0;
                    }
                    String s = fnum.format(total);
                    SRLText.setText(s);
                    addAdapter.notifyDataSetChanged();
                    // lists is the same list as this adapter's list, so the new size is measured
                    // after the removal.
                    setGridLines(gridView2, thisActivity, lists);
                }
            });
            return convertView;
        }
    }

    // 计算出gridView的长与宽；
    public static void setGridLines(GridView gridView, Activity ac, List<ViewHolder> me) {
        // Height grows only above 3 entries: rows = length / 3 + 1, so 4 entries give 2 rows of 60
        // dp and 6 give 3. For 1 to 3 entries nothing changes and the last layout is kept; 0
        // entries restore wrap content.
        int length = 0;
        if (me == null) {
            length = 0;
        } else {
            length = me.size();
        }

        if (length > 3) {
            // Uses the static density set in onCreateView; at density 2, 4 entries give a height
            // of 240 px.
            int totalHeight = (int) ((length / 3 + 1) * 60 * density);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    totalHeight);
            gridView.setLayoutParams(params);
            gridView.setColumnWidth((int) (110 * density));
            gridView.setHorizontalSpacing((int) (5 * density));
            gridView.setVerticalSpacing((int) (5 * density));
            gridView.setStretchMode(GridView.NO_STRETCH);
            gridView.setNumColumns(3);
        } else if (length == 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            gridView.setLayoutParams(params);
        }
    }
}
