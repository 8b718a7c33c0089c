/*
 * One page of a pregnancy-checkup guide. It loads a JSON record once the fragment is both visible
 * and created, and then fills a title, an expandable list of items, an icon grid and a notice
 * button. The record id is the "page" argument plus 5. The loaded arrays are kept in fields that
 * the two adapters read. Because the list and grid sit inside a ScrollView, their heights are set
 * by hand from measured rows, and num adds the room for rows whose submenu is open. The SHOW flag
 * stops reloading once the list has been filled.
 */
package cn.taldabex.music.ui.old.music.More;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.OneBtnTitleDialog;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.MyTagHandler;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import cn.taldabex.music.R;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class YunJianFragment extends Fragment {

    private int page;
    private Bundle bundle;
    public AppProgressDialog wait;
    /**
     * The field initializer runs when the fragment is constructed, so the activity reference is
     * read again in onCreateView and onActivityCreated.
     */
    private Activity thisActivity = MoreYJTXActivity.mActivity;
    private ListView listView;
    private GridView gridView;
    private TextView title;
    private JSONArray arrayitem;
    private ImageView noticButton;
    private JSONArray goods_id;
    /**
     * Count of list rows whose submenu is currently expanded. Each one adds 44 dp to the list
     * height.
     */
    protected int num;
    /**
     * Set to true only when the items array arrives, so a failed load is retried the next time the
     * page becomes visible.
     */
    private boolean SHOW = false; //是否已经加载完毕
    private ScrollView scView;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        thisActivity = MoreYJTXActivity.mActivity;
        View view = inflater.inflate(R.layout.yunjian_list, container, false);

        listView = view.findViewById(R.id.yunjian_listview);
        listView.setDividerHeight(0); //取消分割线

        gridView = view.findViewById(R.id.yunjian_gridview);

        title = view.findViewById(R.id.yunjian_title);
        noticButton = view.findViewById(R.id.yunjian_notice);

        scView = view.findViewById(R.id.yunjian_scrollview);

        return view;
    }


    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        thisActivity = MoreYJTXActivity.mActivity;

        this.bundle = getArguments();
        // The arguments must be set. A missing "page" key reads as 0, which gives id 5, and "page"
        // 3 gives id 8.
        this.page = this.bundle.getInt("page") + 5;

        // Handles a page that is already visible before its views exist, since setUserVisibleHint
        // would have skipped the load then.
        if (getUserVisibleHint() && !SHOW) {
            getData();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A non-null bundle means onActivityCreated has run, so the views and page are ready
        // before any load starts.
        if (isVisibleToUser && !SHOW && bundle != null) {
            getData();
        }
    }


    private void getData() {
        // An AsyncTask can execute only once, so each load builds a new task.
        LoadTask load = new LoadTask();
        load.execute("");
    }


    public class LoadTask extends AsyncTask<String, Void, String> {
        public Transceiver trans;
        public JSONObject obj;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.trans = new Transceiver();
            // The dialog is stored in the fragment's field, and onPostExecute closes it on both
            // the failure path and the success path.
            wait = Utils.showWait(thisActivity);
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                FormBody.Builder builder = this.trans.getFormBodyBuilder();

                builder.add("id", "" + page);

                obj = this.trans.getMusicJSONObject("GetPregnantByID", builder);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            if (obj == null) {
                Utils.hideWait(wait);
                return;
            }

            // Without an activity there is nothing to inflate rows or open dialogs with, so no
            // views are filled.
            if (thisActivity == null) return;

            // The scroll view is revealed only after a record has been received.
            scView.setVisibility(View.VISIBLE);

            Utils.hideWait(wait);

            arrayitem = obj.optJSONArray("items");
            goods_id = obj.optJSONArray("goods_id");

            String f_title = obj.optString("f_title");
            title.setText(f_title);

            if (arrayitem != null) {
                ListViewAdapter adapter = new ListViewAdapter(listView);
                listView.setAdapter(adapter);
                // The list height is first set with the current num, which is 0 on a first load.
                setListViewHeightBasedOnChildren(listView, thisActivity, num);
                SHOW = true;
            }

            if (goods_id != null) {
                GridAdapter gridadapter = new GridAdapter();
                gridView.setAdapter(gridadapter);
                setListViewHeightBasedOnChildren(gridView);
            }

            // optString returns "" for a missing key, so trim is always safe. The button appears
            // only for notices longer than one character, so "a" keeps it hidden. The listener is
            // attached either way.
            final String f_notice = obj.optString("f_notice").trim();
            if (f_notice != null && f_notice.length() > 1) {
                noticButton.setVisibility(View.VISIBLE);
            } else {
                noticButton.setVisibility(View.GONE);
            }
            noticButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new OneBtnTitleDialog(thisActivity, "注意事项", Html.fromHtml(f_notice, null, new MyTagHandler(thisActivity))).show();
                }
            });
        }
    }


    /**
     * Supplies one cell per entry of goods_id, each showing the icon and label matched to that id.
     */
    public class GridAdapter extends BaseAdapter {

        public View getView(int position, View convertView, ViewGroup parent) {
            GridHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(thisActivity)
                        .inflate(R.layout.yunjian_list_gridview, null);

                holder = new GridHolder();
                holder.gridview_img = convertView.findViewById(R.id.yunjian_item_img);
                holder.gridview_txt = convertView.findViewById(R.id.yunjian_item_txt);

                convertView.setTag(holder);
            } else {
                holder = (GridHolder) convertView.getTag();
            }
            int _goodsid = 0;

            if (goods_id == null || goods_id.length() == 0) {
                holder.gridview_img.setVisibility(View.GONE);
                holder.gridview_txt.setVisibility(View.GONE);
            } else {
                // optInt gives 0 for a missing or non-numeric entry, and 0 falls through to the
                // default icon and label.
                _goodsid = goods_id.optInt(position);
                holder.gridview_img.setVisibility(View.VISIBLE);
                holder.gridview_txt.setVisibility(View.VISIBLE);
            }
            holder.gridview_img.setImageResource(ChoseImgInt(_goodsid));
            holder.gridview_txt.setText(ChoseImgTxt(_goodsid));
            return convertView;

        }

        @Override
        public int getCount() {
            return (goods_id != null) ? goods_id.length() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

    }

    public class GridHolder {
        public TextView gridview_txt;
        public ImageView gridview_img;
    }


    public class ListViewAdapter extends BaseAdapter {

        public ListView listview;

        public ListViewAdapter(ListView listview) {
            this.listview = listview;
        }

        /**
         * Builds each row from arrayitem[position]: its title, plus optional popups for "f_index"
         * and "f_notice" in an expandable submenu. Tapping the row's header toggles that submenu
         * and resizes the whole list.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(thisActivity)
                        .inflate(R.layout.yunjian_list_item, null);

                holder = new ViewHolder();
                holder.yunjian_list_mainmenu = convertView.findViewById(R.id.yunjian_list_mainmenu);
                holder.content = convertView.findViewById(R.id.yunjian_content);
                holder.menu = convertView.findViewById(R.id.yunjian_zhibiao_shixiang_submenu);
                holder.menu.setVisibility(View.GONE);
                holder.menuImg = convertView.findViewById(R.id.yunjian_menu_img);
                holder.shixiang = convertView.findViewById(R.id.yunjian_shixiang);
                holder.zhibiao = convertView.findViewById(R.id.yunjian_zhibiao);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // With no items, the row is returned unfilled.
            if (arrayitem == null || arrayitem.length() == 0) return convertView;

            JSONObject object = arrayitem.optJSONObject(position);

            String mainitem = object.optString("f_title");
            holder.content.setText(mainitem);

            final String f_index = object.optString("f_index");
            final String f_notice = object.optString("f_notice");

            // When both popup texts are empty, the arrow is hidden and no toggle listener is
            // attached, so the row cannot expand.
            if (f_index.length() == 0 && f_notice.length() == 0) { //没有弹窗内容
                holder.menuImg.setVisibility(View.GONE);
            } else { //有弹窗内容
                holder.menuImg.setVisibility(View.VISIBLE);
                if (f_index.length() != 0) {
                    holder.zhibiao.setVisibility(View.VISIBLE);
                    holder.zhibiao.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new OneBtnTitleDialog(thisActivity, "参考指数", Html.fromHtml(f_index, null, new MyTagHandler(thisActivity))).show();
                        }
                    });
                } else {
                    holder.zhibiao.setVisibility(View.GONE);
                }
                if (f_notice.length() != 0) {
                    holder.shixiang.setVisibility(View.VISIBLE);
                    holder.shixiang.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new OneBtnTitleDialog(thisActivity, "参考指标", Html.fromHtml(f_notice, null, new MyTagHandler(thisActivity))).show();
                        }
                    });
                } else {
                    holder.shixiang.setVisibility(View.GONE);
                }
                holder.yunjian_list_mainmenu.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening the submenu raises num and closing it lowers num. Either way the
                        // list is remeasured so the ScrollView makes or frees the 44 dp.
                        if (holder.menu.getVisibility() == View.GONE) {
                            holder.menu.setVisibility(View.VISIBLE);
                            num++;
                            holder.menuImg.setImageResource(R.drawable.join_update_up);
                            setListViewHeightBasedOnChildren(listview, thisActivity, num);
                        } else {
                            num--;
                            holder.menuImg.setImageResource(R.drawable.join_update);
                            holder.menu.setVisibility(View.GONE);
                            setListViewHeightBasedOnChildren(listview, thisActivity, num);

                        }

                    }
                });
            }
            return convertView;
        }


        public Object getItem(int arg0) {
            return null;
        }


        public long getItemId(int arg0) {
            return 0;
        }


        /**
         * The adapter is only created when arrayitem is non-null, so the length here is always
         * available.
         */
        public int getCount() {
            return arrayitem.length();
        }

    }


    /**
     * Sets the grid's height by measuring one cell for each group of five entries and summing
     * those heights, treating each five as one row. For example, 12 ids measure cells 0, 5 and 10,
     * giving three row heights. The layout params must be MarginLayoutParams for the 10 px margins
     * to apply.
     */
    public static void setListViewHeightBasedOnChildren(GridView gridView) {
        //通过GridView对应的Adapter对gridView中的子View计算其所占空间的大小
        //参数：gridView-对应的GridView
        Adapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        //totalHeight保存GridView所占的总高度
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i = i + 5) {
            //获取gridView中的一个子View对象
            View listItem = listAdapter.getView(i, null, gridView);

            /** 通知系统测量各个子View上的完整宽度和高度 */
            listItem.measure(0, 0);  //计算子项View 的宽高

            //将子项的高度累加起来设置到totalHeight中
            totalHeight += listItem.getMeasuredHeight();

        }
        //根据totalHeight设置gridView的总高度
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        //后面的设置为了避免和相邻的控件的位置重叠,
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        gridView.setLayoutParams(params);
    }


    /**
     * Sums the unconstrained measured height of every row, then adds 44 * num * density pixels for
     * the open submenus. For example, rows totalling 300 px at density 2 with num 3 give 300 + 264
     * = 564. The rows are measured from fresh views whose submenu starts hidden, so num is what
     * accounts for expanded ones.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, Activity thisActivity, int num) {
        //通过ListView对应的Adapter对ListView中的子View计算其所占空间的大小
        //参数：listView-对应的ListView
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();//获取屏幕
        // The density converts the 44 dp per open submenu into pixels for this screen.
        thisActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;//密度
        //totalHeight保存listView所占的总高度
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            //获取listView中的一个子View对象
            View listItem = listAdapter.getView(i, null, listView);

            /** 通知系统测量各个子View上的完整宽度和高度 */
            listItem.measure(0, 0);  //计算子项View 的宽高

            //将子项的高度累加起来设置到totalHeight中
            totalHeight += listItem.getMeasuredHeight();

        }
        //根据totalHeight设置listView的总高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        //有多少指标就加多少
        params.height = (int) (totalHeight + 44 * num * density);
        params.width = LinearLayout.LayoutParams.FILL_PARENT;//填充父结构的宽度

        listView.setLayoutParams(params);
    }


    public class ViewHolder {
        public TextView content;
        public LinearLayout menu;
        public ImageView menuImg;
        public TextView shixiang;
        public TextView zhibiao;
        public RelativeLayout yunjian_list_mainmenu;
    }

    /**
     * Ids 1 to 9 each map to their own icon. Any other value, including 0 from a missing id, gets
     * yunjian_icon_00.
     */
    private static int ChoseImgInt(int i) {
        switch (i) {
            case 1:
                return R.drawable.yunjian_icon_01;
            case 2:
                return R.drawable.yunjian_icon_02;
            case 3:
                return R.drawable.yunjian_icon_03;
            case 4:
                return R.drawable.yunjian_icon_04;
            case 5:
                return R.drawable.yunjian_icon_05;
            case 6:
                return R.drawable.yunjian_icon_06;
            case 7:
                return R.drawable.yunjian_icon_07;
            case 8:
                return R.drawable.yunjian_icon_08;
            case 9:
                return R.drawable.yunjian_icon_09;
            default:
                return R.drawable.yunjian_icon_00;
        }
    }

    /**
     * Uses the same ids as ChoseImgInt, so each icon and its label stay paired. Unknown ids fall
     * to the default label.
     */
    private static String ChoseImgTxt(int i) {
        switch (i) {
            case 1:
                return "费用";
            case 2:
                return " 户口本 ";
            case 3:
                return " 结婚证 ";
            case 4:
                return " 其它物品 ";
            case 5:
                return " 身份证 ";
            case 6:
                return "围产保健手册";
            case 7:
                return "小卡";
            case 8:
                return "医保手册";
            case 9:
                return "医保卡";
            default:
                return "大卡";
        }
    }

}
