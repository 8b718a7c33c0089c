/*
 * Shows gifts that can be exchanged, two per list row, in a pull-to-refresh, load-more list.
 * Request codes tie each load to its handling in onResult: 200 for the first load, 201 for refresh
 * and 202 for load-more. Codes 200 and 201 replace the adapter's array; 202 merges the new page
 * after it. GiftAdapter turns each pair of array entries into one row and hides the right half
 * when an odd count leaves one gift over. Each half opens UserIntegralExchangeGiftDetailActivity
 * with that gift's fields in a Bundle, and setGiftImageSize makes every picture a square sized
 * from the screen width.
 */
package cn.taldabex.music.User;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.framework.library.net.HttpRequestTask;
import cn.taldabex.framework.library.net.HttpRequestTask.OnResultListener;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.framework.library.widget.XListView.XListView.XListViewListener;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserIntegralExchangeGiftFragment extends Fragment implements
        OnResultListener {
    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    XListView listView;

    /**
     * Kept from onCreateView for GiftAdapter, which inflates rows with it.
     */
    private LayoutInflater inflater;

    private GiftAdapter adapter;

    /**
     * Zero-based page index, reset on refresh and raised on load-more.
     */
    int page = 0;
    /**
     * Server-reported total from the latest replacing reply; load-more replies do not change it.
     */
    int total = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.user_fragment_exchangegift, null);
        listView = (XListView) view.findViewById(R.id.xlistview);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // Refresh and load-more differ only in page and request code, which onResult uses to
        // choose between replacing and merging.
        listView.setXListViewListener(new XListViewListener() {

            @Override
            public void onRefresh() {
                page = 0;
                loadGifts(page, 201);
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request, so the first load-more asks for page 1.
                page++;
                loadGifts(page, 202);
            }
        });

        // The adapter is attached before any data arrives; with no items it reports zero rows.
        adapter = new GiftAdapter();
        listView.setAdapter(adapter);
        // Code 200 marks the initial load.
        loadGifts(0, 200);
        return view;
    }

    @Override
    public void onResult(JSONObject result, int what) {

        // Both indicators are stopped for every reply, whichever load triggered it.
        listView.stopLoadMore();
        listView.stopRefresh();
        // optInt yields 0 when error is absent. A value of 1 shows the server's message, and 0
        // lets cases 200 and 201 update; for those two cases any other value changes nothing.
        int error = result.optInt("error");
        if (error == 1) {
            AppUtils.showToast(getActivity(), result.optString("msg"));
        } else {
            switch (what) {
                // The initial load and a refresh are handled alike: the page replaces whatever the
                // adapter held, and total is updated.
                case 200:
                    // Inside this case error is already known not to be 1, so this check lets only
                    // an explicit 0 through.
                    if (error == 0) {
                        total = result.optInt("total");
                        JSONArray array = result.optJSONArray("list");
                        adapter.setItems(array);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 201:
                    if (error == 0) {
                        total = result.optInt("total");
                        JSONArray array = result.optJSONArray("list");
                        adapter.setItems(array);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 202:
                    // Load-more has no error==0 check and merges the current items with the new
                    // page.
                    JSONArray list = result.optJSONArray("list");
                    // mergeArrays returns the combined array, current entries first, and it
                    // becomes the adapter's items.
                    JSONArray newList = AppUtils.mergeArrays(adapter.getItems(), list);
                    adapter.setItems(newList);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Sends the zero-based page as the form field "page" and runs the GetMusicGiftList request
     * with what as its request code; no session fields are added to this form.
     */
    private void loadGifts(int page, int what) {
        MultipartEntity entity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            entity.addPart("page", new StringBody("" + page));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpRequestTask httpTask = new HttpRequestTask(getActivity(),
                "GetMusicGiftList", entity, what);
        httpTask.setRequestType(1);
        httpTask.setOnResultListener(this);
        httpTask.execute();
    }

    private static void setGiftImageSize(ImageView img) {
        // Two pictures share a row, so each is half the screen width less 30 dp. With screenWidth
        // 1080 and density 3, that is 540 - 90 = 450 px for both width and height.
        int width = (int) (MusicApplication.screenWidth / 2 - 30 * MusicApplication.density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                width);
        // Margins of 6 dp on the left, right and top, which is 18 px at density 3.
        params.leftMargin = (int) (6 * MusicApplication.density);
        params.rightMargin = (int) (6 * MusicApplication.density);
        params.topMargin = (int) (6 * MusicApplication.density);

        img.setLayoutParams(params);
    }

    class GiftAdapter extends BaseAdapter {
        /**
         * Gift entries in server order; row i shows entries 2i and 2i+1. It becomes null if a
         * reply has no "list", and getCount treats that as empty.
         */
        JSONArray items = new JSONArray();

        private GiftAdapter() {}

        /**
         * Replaces the reference only; callers notify the list afterwards.
         */
        public void setItems(JSONArray items) {
            this.items = items;
        }

        /**
         * Returned so a load-more reply can be merged after the current entries.
         */
        public JSONArray getItems() {
            return this.items;
        }

        @Override
        public int getCount() {
            if(items==null||items.length()==0){
                return 0;
            }
            // Rows are the entry count halved and rounded up: 5 gifts give 2 + 1 = 3 rows, and 4
            // give 2.
            return items.length() / 2 + items.length() % 2;
        }

        @Override
        public Object getItem(int i) {
            // A row spans two entries, so no single item is returned.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            GiftViewHolder views;
            // Rows are recycled: a new view and holder are made only when none is passed in,
            // otherwise the holder comes from the tag. Each branch below therefore resets every
            // visibility it depends on.
            if (view == null) {
                views = new GiftViewHolder();
                // Each row layout holds both halves; the right half is shown or hidden per row.
                view = inflater.inflate(R.layout.item_exchange_gift, null);

                views.rowSecond = (View) view.findViewById(R.id.rl_2);
                views.leftRow = (View) view.findViewById(R.id.rl_left);
                views.rightRow = (View) view.findViewById(R.id.rl_right);
                views.giftImage = (ImageView) view.findViewById(R.id.img_gift);
                views.name = (TextView) view.findViewById(R.id.tv_name);
                views.integral = (TextView) view.findViewById(R.id.tv_integral);
                views.flower = (TextView) view.findViewById(R.id.tv_flower);
                views.storage = (TextView) view.findViewById(R.id.tv_storage);
                views.giftImage2 = (ImageView) view.findViewById(R.id.img_gift2);
                views.name2 = (TextView) view.findViewById(R.id.tv_name2);
                views.integral2 = (TextView) view.findViewById(R.id.tv_integral2);
                views.flower2 = (TextView) view.findViewById(R.id.tv_flower2);
                views.storage2 = (TextView) view.findViewById(R.id.tv_storage2);
                views.bottomLine = (View) view.findViewById(R.id.bottomline);

                view.setTag(views);
            } else {
                views = (GiftViewHolder) view.getTag();
            }

            // With an odd count, this condition picks the final row. For 5 gifts, row 2 gives 5 <=
            // 5 and takes this branch, while row 1 gives 5 <= 3 and falls to the paired branch.
            if (items.length() % 2 != 0
                    && items.length() <= (i * 2 + 1)) {// last row holds a single gift
                try {
                    // A single-gift row is always the last one, so it shows the bottom line and
                    // hides the right half.
                    views.bottomLine.setVisibility(View.VISIBLE);
                    views.rowSecond.setVisibility(View.GONE);
                    setGiftImageSize(views.giftImage);
                    AppUtils.loadImage(
                            items.getJSONObject(i * 2).optString("f_picurl"),
                            views.giftImage, null, 0);
                    // The listener reads items when tapped, so it uses the adapter's current array
                    // at index i*2.
                    views.leftRow.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The detail screen receives each of the gift's fields as a string,
                            // plus the gift's index under "key".
                            Intent intent = new Intent(getActivity(),
                                    UserIntegralExchangeGiftDetailActivity.class);

                            Bundle bundle = new Bundle();
                            try {
                                bundle.putString("f_id",
                                        items.getJSONObject(i * 2).optString("f_id"));
                                bundle.putString("f_name",
                                        items.getJSONObject(i * 2)
                                                .optString("f_name"));
                                bundle.putString("f_picurl",
                                        items.getJSONObject(i * 2).optString(
                                                "f_picurl"));
                                bundle.putString("f_fortune",
                                        items.getJSONObject(i * 2).optString(
                                                "f_fortune"));
                                bundle.putString("f_prestige",
                                        items.getJSONObject(i * 2).optString(
                                                "f_prestige"));
                                bundle.putString("f_limit",
                                        items.getJSONObject(i * 2).optString(
                                                "f_limit"));
                                bundle.putString("f_is_deduct", items
                                        .getJSONObject(i * 2)
                                        .optString("f_is_deduct"));
                                bundle.putString("f_storage",
                                        items.getJSONObject(i * 2).optString(
                                                "f_storage"));
                                bundle.putString("f_deliveries",
                                        items.getJSONObject(i * 2).optString(
                                                "f_deliveries"));
                                bundle.putString("f_address",
                                        items.getJSONObject(i * 2).optString(
                                                "f_address"));
                                // The same fixed string is sent under this key for every gift.
                                bundle.putString("zhuliche", "妈妈人气,妈妈人气,妈妈人气");
                                bundle.putString("f_description",
                                        items.getJSONObject(i * 2).optString(
                                                "f_description"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            intent.putExtras(bundle);
                            // The "key" extra is the gift's index in items, here 2i.
                            intent.putExtra("key", i * 2);
                            getActivity().startActivity(intent);

                        }

                    });
                    // Html.fromHtml colours the number inside the label; the prestige and storage
                    // labels use the same pattern.
                    views.integral.setText(Html.fromHtml("所需积分："
                            + "<font color='#f26685'>"

                            + items.getJSONObject(i * 2).optString(
                            "f_fortune")
                            + "</font>" + "分"));
                    // Only f_is_deduct values "1" and "0" set this label: "1" shows a deduction
                    // label and "0" a restriction label, both around f_prestige.
                    if(items.getJSONObject(i * 2).optString("f_is_deduct").equals("1")){
                        views.flower.setText(Html.fromHtml("扣除小红花："
                                + "<font color='#f26685'>"
                                + items.getJSONObject(i * 2)
                                .optString(
                                        "f_prestige") + "</font>"
                                + "朵"));
                    }
                    if(items.getJSONObject(i * 2).optString("f_is_deduct").equals("0")){
                        views.flower.setText(Html.fromHtml("限制小红花："
                                + "<font color='#f26685'>"
                                + items.getJSONObject(i * 2)
                                .optString(
                                        "f_prestige") + "</font>"
                                + "朵"));
                    }
                    views.storage.setText(Html.fromHtml("剩余数量："
                            + "<font color='#f26685'>"
                            + items.getJSONObject(i * 2)
                            .optString("f_storage")
                            + "</font>" + "个"));

                    views.name.setText(items.getJSONObject(i * 2).optString(
                            "f_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // Paired row: the left gift is entry 2i and the right is 2i+1, so row 1 shows
                // entries 2 and 3.
                try {
                    AppUtils.loadImage(
                            items.getJSONObject(i * 2).optString("f_picurl"),
                            views.giftImage, null, 0);
                    // Here sizing follows image loading; both branches end with the same square.
                    setGiftImageSize(views.giftImage);
                    views.leftRow.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(),
                                    UserIntegralExchangeGiftDetailActivity.class);

                            Bundle bundle = new Bundle();
                            try {
                                bundle.putString("f_id",
                                        items.getJSONObject(i * 2).optString("f_id"));
                                bundle.putString("f_name",
                                        items.getJSONObject(i * 2)
                                                .optString("f_name"));
                                bundle.putString("f_picurl",
                                        items.getJSONObject(i * 2).optString(
                                                "f_picurl"));
                                bundle.putString("f_fortune",
                                        items.getJSONObject(i * 2).optString(
                                                "f_fortune"));
                                bundle.putString("f_prestige",
                                        items.getJSONObject(i * 2).optString(
                                                "f_prestige"));
                                bundle.putString("f_limit",
                                        items.getJSONObject(i * 2).optString(
                                                "f_limit"));
                                bundle.putString("f_is_deduct", items
                                        .getJSONObject(i * 2)
                                        .optString("f_is_deduct"));
                                bundle.putString("f_storage",
                                        items.getJSONObject(i * 2).optString(
                                                "f_storage"));
                                bundle.putString("f_deliveries",
                                        items.getJSONObject(i * 2).optString(
                                                "f_deliveries"));
                                bundle.putString("f_address",
                                        items.getJSONObject(i * 2).optString(
                                                "f_address"));
                                bundle.putString("zhuliche", "妈妈人气,妈妈人气,妈妈人气");
                                bundle.putString("f_description",
                                        items.getJSONObject(i * 2).optString(
                                                "f_description"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            intent.putExtras(bundle);
                            intent.putExtra("key", i * 2);
                            getActivity().startActivity(intent);
                        }
                    });
                    views.name.setText(items.getJSONObject(i * 2).optString(
                            "f_name"));
                    views.integral.setText(Html.fromHtml("所需积分："
                            + "<font color='#f26685'>"

                            + items.getJSONObject(i * 2).optString(
                            "f_fortune")
                            + "</font>" + "分"));
                    if(items.getJSONObject(i * 2).optString("f_is_deduct").equals("1")){
                        views.flower.setText(Html.fromHtml("扣除小红花："
                                + "<font color='#f26685'>"
                                + items.getJSONObject(i * 2)
                                .optString(
                                        "f_prestige") + "</font>"
                                + "朵"));
                    }
                    if(items.getJSONObject(i * 2).optString("f_is_deduct").equals("0")){
                        views.flower.setText(Html.fromHtml("限制小红花："
                                + "<font color='#f26685'>"
                                + items.getJSONObject(i * 2)
                                .optString(
                                        "f_prestige") + "</font>"
                                + "朵"));
                    }
                    views.storage.setText(Html.fromHtml("剩余数量："
                            + "<font color='#f26685'>"
                            + items.getJSONObject(i * 2)
                            .optString("f_storage")
                            + "</font>" + "个"));

                    // The right-hand picture gets the same square size as the left.
                    setGiftImageSize(views.giftImage2);
                    AppUtils.loadImage(
                            items.getJSONObject(i * 2 + 1).optString(
                                    "f_picurl"), views.giftImage2, null, 0);
                    // Like the left listener, this one reads entry i*2+1 at tap time.
                    views.rightRow.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(),
                                    UserIntegralExchangeGiftDetailActivity.class);

                            Bundle bundle = new Bundle();
                            try {
                                bundle.putString(
                                        "f_id",
                                        items.getJSONObject(i * 2 + 1).optString(
                                                "f_id"));
                                bundle.putString("f_name",
                                        items.getJSONObject(i * 2 + 1)
                                                .optString("f_name"));
                                bundle.putString("f_picurl",
                                        items.getJSONObject(i * 2 + 1)
                                                .optString("f_picurl"));
                                bundle.putString("f_fortune",
                                        items.getJSONObject(i * 2 + 1)
                                                .optString("f_fortune"));
                                bundle.putString("f_prestige",
                                        items.getJSONObject(i * 2 + 1)
                                                .optString("f_prestige"));
                                bundle.putString("f_limit",
                                        items.getJSONObject(i * 2 + 1)
                                                .optString("f_limit"));
                                bundle.putString(
                                        "f_is_deduct",
                                        items.getJSONObject(i * 2 + 1)
                                                .optString("f_is_deduct"));
                                bundle.putString("f_storage",
                                        items.getJSONObject(i * 2 + 1)
                                                .optString("f_storage"));
                                bundle.putString("f_deliveries", items
                                        .getJSONObject(i * 2 + 1)
                                        .optString("f_deliveries"));
                                bundle.putString("f_address",
                                        items.getJSONObject(i * 2 + 1)
                                                .optString("f_address"));
                                bundle.putString("zhuliche", "妈妈人气,妈妈人气,妈妈人气");
                                bundle.putString("f_description",
                                        items.getJSONObject(i * 2 + 1).optString(
                                                "f_description"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            intent.putExtras(bundle);
                            // For the right half, "key" holds 2i+1.
                            intent.putExtra("key", i * 2 + 1);
                            getActivity().startActivity(intent);
                        }
                    });
                    views.integral2.setText(Html.fromHtml("所需积分："
                            + "<font color='#f26685'>"

                            + items.getJSONObject(i * 2 + 1).optString(
                            "f_fortune")
                            + "</font>" + "分"));
                    // The right-hand labels mirror the left ones and are read from entry 2i+1.
                    views.name2.setText(items.getJSONObject(i * 2 + 1)
                            .optString("f_name"));
                    // Same "1"/"0" rule as the left gift's label.
                    if(items.getJSONObject(i * 2 + 1).optString("f_is_deduct").equals("1")){
                        views.flower2.setText(Html.fromHtml("扣除小红花："
                                + "<font color='#f26685'>"
                                + items.getJSONObject(i * 2 + 1)
                                .optString(
                                        "f_prestige") + "</font>"
                                + "朵"));
                    }
                    if(items.getJSONObject(i * 2 + 1).optString("f_is_deduct").equals("0")){
                        views.flower2.setText(Html.fromHtml("限制小红花："
                                + "<font color='#f26685'>"
                                + items.getJSONObject(i * 2 + 1)
                                .optString(
                                        "f_prestige") + "</font>"
                                + "朵"));
                    }
                    views.storage2.setText(Html.fromHtml("剩余数量："
                            + "<font color='#f26685'>"
                            + items.getJSONObject(i * 2 + 1).optString(
                            "f_storage") + "</font>" + "个"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A recycled row may have had its right half hidden by the single-gift branch, so
                // it is shown again here.
                views.rowSecond.setVisibility(View.VISIBLE);

                // The bottom line appears only under the final row of an even count: with 4 gifts,
                // row 1 gives 1*2+1 == 3.
                if (i * 2 + 1 == items.length() - 1) {
                    views.bottomLine.setVisibility(View.VISIBLE);
                } else {
                    views.bottomLine.setVisibility(View.GONE);
                }
            }
            // Stores the holder on the view again; it is the same one found or created above.
            view.setTag(views);
            return view;
        }
    }

    /**
     * Holds the views of one two-gift row so recycled rows skip findViewById; fields without a
     * suffix belong to the left gift, and those ending in 2 to the right.
     */
    class GiftViewHolder {

        /**
         * Container of the right half, hidden when the row has one gift.
         */
        View rowSecond;

        /**
         * Clickable container of the left gift.
         */
        View leftRow;

        /**
         * Clickable container of the right gift.
         */
        View rightRow;

        /**
         * Divider shown only under the list's last row.
         */
        View bottomLine;

        ImageView giftImage;

        TextView name;

        TextView integral;

        TextView flower;

        TextView storage;

        ImageView giftImage2;

        TextView name2;

        TextView integral2;

        TextView flower2;

        TextView storage2;
    }
}
