/*
 * Shows a cart list of ten identical rows with pull-refresh and load-more disabled, plus a
 * checkout view that opens ToolActivityToBuy. onLoader calls initView before initClick because
 * initClick attaches its listener to goJiesuan, which is looked up only in initView. Swapping
 * those two calls would make initClick dereference a null field. The remaining BasicActivity hooks
 * supply the layout and title or do nothing.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

public class ToolActivityShopCar extends BasicActivity {
    private XListView xlistview;
    /**
     * Checkout view found by aai_commbtn in initView. It stays null until initView runs.
     */
    private TextView goJiesuan;

    @Override
    public TopWidget getTopWidget() {
        TopWidget tw = new TopWidget(thisActivity);
        tw.hidePostInvidition();
        tw.setTitle("购物车");
        return tw;
    }

    @Override
    public void onLoader() {
        initView();
        initClick();
    }

    private void initClick() {
        goJiesuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Opens the purchase screen without finishing this one, so going back returns to the
            // cart.
            thisActivity.startActivity(new Intent(thisActivity,ToolActivityToBuy.class));
            }
        });
    }


    private void initView(){
        xlistview = (XListView)thisActivity.findViewById(R.id.am_shopcar_list);
        xlistview.setPullLoadEnable(false);
        xlistview.setPullRefreshEnable(false);
        xlistview.setDividerHeight(0);
        xlistview.setAdapter(new MyAdapter());
        // Looked up after the list is set up; initClick depends on this assignment having
        // happened.
        goJiesuan = (TextView)thisActivity.findViewById(R.id.aai_commbtn);
    }
    @Override
    public int getLayout() {
        return R.layout.activity_shop_car;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        // No public widgets are supplied to the base class for this screen.
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Always reports ten rows. getView ignores position and convertView and inflates a fresh
     * item_shopcar_view each call, while getItem and getItemId return null and 0.
     */
    public class MyAdapter extends BaseAdapter{
        private MyAdapter() {}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(thisActivity).inflate(R.layout.item_shopcar_view,null);
            return convertView;
        }

        @Override
        public int getCount() {
            return 10;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
