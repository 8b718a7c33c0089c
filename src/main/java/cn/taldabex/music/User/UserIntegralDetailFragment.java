/*
 * Shows a paged list of entries, each with a description, an amount and a date, in a
 * pull-to-refresh list. onCreateView issues the first request. Refresh and load-more call loadData
 * with a page number and a request code: 0 means replace, 1 means append. HttpRequestTask hands
 * the JSON reply back through onResult with that code. onResult either swaps in the new array and
 * sets the adapter again, or appends the new entries to the current array. IntegralAdapter then
 * draws each entry.
 */
package cn.taldabex.music.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.taldabex.framework.library.prefs.SessionPrefs;
import cn.taldabex.framework.library.net.HttpRequestTask;
import cn.taldabex.framework.library.net.HttpRequestTask.OnResultListener;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.framework.library.widget.XListView.XListView.XListViewListener;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserIntegralDetailFragment extends Fragment implements
        OnResultListener {

    private View rootView;

    Activity activity;

    XListView listView;

    private IntegralAdapter adapter;

    /**
     * Array the adapter renders; it is replaced by a code-0 reply and extended in place by a
     * code-1 reply.
     */
    private JSONArray list;

    /**
     * Server-reported total from the latest reply.
     */
    int total;

    /**
     * Zero-based page index kept by the listeners; loadData receives it as a parameter.
     */
    int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.user_integral_detailfragment,null);
        listView = (XListView) rootView.findViewById(R.id.xlistview);
        // The first request goes out with code 0, so its reply replaces the list.
        loadData(page, 0);
        list = new JSONArray();
        adapter = new IntegralAdapter(list);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListViewListener() {

            @Override
            public void onRefresh() {
                page = 0;
                loadData(0, 0);
            }

            @Override
            public void onLoadMore() {
                page++;
                // Code 1 tells onResult to append this page after the rows already shown.
                loadData(page, 1);
            }
        });
        return rootView;
    }

    /**
     * Builds a browser-compatible multipart form from the stored session values uid, sid, code and
     * btime, plus the page as "p". It then runs the GetMyJifenList request with what as its
     * request code, and the reply arrives in onResult.
     */
    private void loadData(int page, int what) {
        MultipartEntity entity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        SessionPrefs sp = MusicApplication.getInstance().getSessionPrefs(getActivity());
        try {
            entity.addPart("uid", new StringBody(sp.getString("uid"), Charset.forName("UTF-8")));
            entity.addPart("sid", new StringBody(sp.getString("sid"), Charset.forName("UTF-8")));
            entity.addPart("code", new StringBody(sp.getString("code"), Charset.forName("UTF-8")));
            entity.addPart("btime", new StringBody(sp.getString("btime"), Charset.forName("UTF-8")));
            // The page parameter shadows the field, so this sends the value passed in.
            entity.addPart("p", new StringBody("" + page));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpRequestTask httpTask = new HttpRequestTask(getActivity(),
                "GetMyJifenList", entity, what);
        httpTask.setOnResultListener(this);
        httpTask.setAppType("music");
        httpTask.setRequestType(1);
        httpTask.execute();
    }

    @Override
    public void onResult(JSONObject result, int what) {
        // optInt yields 0 when error is absent, so only an explicit 1 is treated as a failure.
        int error = result.optInt("error");
        total = result.optInt("total");
        listView.stopLoadMore();
        listView.stopRefresh();
        // 如果有错误
        if (error == 1) {
            AppUtils.showToast(getActivity(), result.optString("msg"));
        } else {
            switch (what) {
                case 0:
                    // Replacing the array and setting the adapter again redraws the list from the
                    // top.
                    list = result.optJSONArray("list");
                    adapter.setList(list);
                    listView.setAdapter(adapter);
                    break;
                case 1:
                    JSONArray array = result.optJSONArray("list");
                    // New entries go after the existing ones: with 20 shown and 20 received, they
                    // land at indexes 20 to 39.
                    int length = list.length();
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            list.put(length + i, array.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // list was extended in place, so this hands the adapter the same array before
                    // the redraw.
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }

        }
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(Long times) {
        // Times arrive in seconds and are multiplied by 1000 because Date takes milliseconds;
        // 86400 becomes one day after the epoch, formatted in the device's time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        String date = df.format(new Date(times * 1000));
        return date;
    }

    // 积分
    class IntegralAdapter extends BaseAdapter {
        private JSONArray list = new JSONArray();

        public IntegralAdapter(JSONArray list) {
            this.list = list;
        }

        /**
         * Replaces the reference only; callers notify or reset the adapter afterwards.
         */
        public void setList(JSONArray list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.length();
        }

        @Override
        public Object getItem(int i) {
            try {
                return list.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a new row; the recycled view passed in is ignored.
            LayoutInflater from = LayoutInflater.from(getActivity());
            view = from.inflate(R.layout.user_integralfragment_listitem,
                    null);

            TextView name = (TextView) view.findViewById(R.id.name);
            TextView num = (TextView) view.findViewById(R.id.num);
            TextView time = (TextView) view.findViewById(R.id.time);

            View item = view.findViewById(R.id.item);

            name.setText(list.optJSONObject(i).optString("f_desc"));

            String number = list.optJSONObject(i).optString("f_amount");
            num.setText(number);
            // f_amount must parse as an integer; negative amounts are drawn in blue, others keep
            // the layout's colour.
            if (Integer.parseInt(number) < 0) {
                num.setTextColor(activity.getResources().getColor(R.color.blue));
            }
            String linkTime = list.optJSONObject(i).optString("f_timefield");
            // f_timefield must be a numeric seconds value for parseLong.
            time.setText(formatDate(Long.parseLong(linkTime)));

            // Even rows get white and odd rows item_bg, striping the list.
            if (i % 2 == 0) {
                item.setBackgroundResource(R.color.white);
            } else {
                item.setBackgroundColor(activity.getResources().getColor(
                        R.color.item_bg));
            }
            return view;
        }
    }
}
