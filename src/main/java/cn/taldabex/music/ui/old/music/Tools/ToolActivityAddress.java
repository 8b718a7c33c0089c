/*
 * Shows a fixed list of five address rows and a button that opens ToolActivityNewAddress for a
 * result. onLoader sets up the list first, then the button. Tapping any row hands result code 100
 * back to the caller and closes the screen. When a launched screen returns with result code 101, a
 * toast appears before the superclass handles the result. The top bar is titled and its post
 * control hidden, and no public widgets or account use are needed.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

public class ToolActivityAddress extends BasicActivity {


    private ListView listview;
    /**
     * Result code sent back when any row is tapped; the tapped position is not passed along.
     */
    private final int ADDRESS_CODE = 100;
    /**
     * Serves both as the request code when starting ToolActivityNewAddress and as the result code
     * that onActivityResult checks.
     */
    private final int NEW_ADDRESS = 101;


    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.hidePostInvidition();
        topWidget.setTitle("地址列表");

        return topWidget;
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
    public int getLayout() {
        return R.layout.tool_activity_address;
    }

    @Override
    public void onLoader() {
        initView();

        initClick();
    }

    private void initClick() {

        Button btn_new_address = (Button) thisActivity.findViewById(R.id.btn_new_address);

        btn_new_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(thisActivity, ToolActivityNewAddress.class);
                thisActivity.startActivityForResult(intent, NEW_ADDRESS);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks the result code, not the request code, so any returning screen that finishes with
        // 101 shows the toast.
        if (resultCode == NEW_ADDRESS) {
            Utils.showMessageToast(thisActivity, "刷新。。。");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        listview = (ListView) thisActivity.findViewById(R.id.lv_address_list);
        listview.setDividerHeight(0);

        listview.setAdapter(new MyAapter());
        ToolActivityTaoBaoIndex.setListViewHeightBasedOnChildren(listview);


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sets result code 100 with no data Intent and closes, so the caller receives it
                // right away.
                thisActivity.setResult(ADDRESS_CODE, null);
                thisActivity.finish();
            }
        });
    }


    public class MyAapter extends BaseAdapter {

        /**
         * Private, so only this activity builds the adapter.
         */
        private MyAapter() {}

        @Override
        public int getCount() {
            // Always five rows; getItem and getItemId return no data, so each row shows only the
            // item layout.
            return 5;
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
            // Inflates a new row on every call without reusing convertView, and passes no parent,
            // so the item layout's root layout params are not applied.
            return LayoutInflater.from(thisActivity).inflate(R.layout.tool_activity_address_item, null);
        }
    }

    /**
     * This hook and onLoadMore below do nothing on this screen.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
