/*
 * Lists music albums from the server's "GetSpecialList" reply in a pull-to-refresh XListView. The
 * reply may include an "adment" ad object. SpecialListTask fetches in the background, and its
 * onPostExecute splices the ad into the activity's specialList at the index given by "f_key". It
 * also sets adInfo, adPosition and showAd, which SpecialAdapter reads to draw the ad row at that
 * index and album rows everywhere else. Tapping a row opens AlbumInfoActivity with that row's
 * "f_id", and pulling down fetches the whole list again.
 */
package cn.taldabex.music.Music;

import app.common.data.local.prefs.PrefsStore;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.Rounded.RoundedImageView;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.Album.AlbumInfoActivity;
import cn.taldabex.music.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicSpecialActivity extends BasicActivity {
    /**
     * Index in the merged list where the ad row is drawn. It is taken from the ad's "f_key" on
     * each load.
     */
    private int adPosition;
    private XListView listView;
    private PrefsStore prefs;
    private ApiClient apiClient;
    /**
     * The merged list, meaning the albums plus any ad entry. SpecialListTask has its own field
     * with the same name that holds the raw server array.
     */
    private JSONArray specialList;
    private JSONObject adInfo;
    /**
     * showAd starts true and is set to false only when a reply contains no ad object.
     */
    private boolean showAd = true;

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(this.thisActivity);
        topWidget.showBackButton();
        topWidget.setTitle("\u97f3\u4e50\u4e13\u8f91");
        return topWidget;
    }

    @Override
    public void onLoader() {
        listView = (XListView) this.findViewById(R.id.listview);
        listView.setDividerHeight(0);
        listView.setHeaderDividersEnabled(false);
        apiClient = new ApiClient(thisActivity);
        prefs = new PrefsStore(thisActivity);
        loadData();
        // Load-more is disabled, so the whole list comes from one request and only pull-to-refresh
        // fetches again.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh repeats the full fetch. On success a new adapter replaces the old one.
                loadData();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    public void loadData() {
        // With no network, no task starts and a message is shown. The list keeps whatever it
        // already displays.
        if (AppUtils.isNetworkAvailable(thisActivity)) {
            new SpecialListTask().execute("");
        } else {
            AppUtils.showMessage(thisActivity, "网络请求数据失败，请打开wifi或移动数据连接");
        }
    }

    public void populateList(final JSONArray items, final Activity context) {
        listView.setAdapter(new SpecialAdapter(items, context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The click position is shifted by one before indexing. For example, list position
                // 1 opens items[0], because the XListView header takes the first position.
                intent.putExtra("f_id", "" + items.optJSONObject(position - 1).optString("f_id"));
                intent.setClass(thisActivity, AlbumInfoActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public int getLayout() {
        return R.layout.control_list_view;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    private class SpecialAdapter extends BaseAdapter {
        private JSONArray items;
        private Activity context;

        public SpecialAdapter(JSONArray items, Activity activity) {
            this.items = items;
            this.context = activity;
        }

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            // getView reads the JSON array directly, so getItem and getItemId are not used by this
            // adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ad row is inflated fresh on every call and is not recycled. Its image and click
            // target come from adInfo's "f_picurl", "f_from" and "f_art_id".
            if (position == adPosition && showAd) {
                View adView = LayoutInflater.from(context).inflate(R.layout.ad_item, null);
                ImageView img = (ImageView) adView.findViewById(R.id.ad_img);
                AppUtils.loadImage(adInfo.optString("f_picurl"), img, null, 0);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.openAd(context, adInfo.optString("f_from"), adInfo.optString("f_art_id"), null);
                    }
                });
                adView.setTag(showAd);
                return adView;
            } else {
                ViewHolder2 holder = null;
                View view = null;
                if (convertView != null && convertView.getTag() == null) {
                    if (convertView != null && convertView.getTag() == null) {
                        holder = (ViewHolder2) convertView.getTag();
                        view = convertView;
                    }
                } else {
                    view = new View(context);
                    holder = new ViewHolder2();
                    view = LayoutInflater.from(context).inflate(R.layout.music_special_item, null);
                    holder.title = (TextView) view.findViewById(R.id.special_title);
                    holder.desc = (TextView) view.findViewById(R.id.special_desc);
                    holder.count = (TextView) view.findViewById(R.id.special_num);
                    holder.mark = (TextView) view.findViewById(R.id.special_mark);
                    holder.cover = (RoundedImageView) view.findViewById(R.id.special_img);
                    holder.rating = (RatingBar) view.findViewById(R.id.special_rating);
                    view.setTag(holder);
                }

                JSONObject item = items.optJSONObject(position);
                if (item.optString("f_desc") != null && item.optString("f_desc").length() != 0) {
                    String strdesc;
                    // Descriptions longer than 25 characters are cut to their first 24 plus "...".
                    // A 30-character text shows 24 characters and the dots, and a 25-character
                    // text shows in full. An empty description leaves the view's text as it was.
                    if (item.optString("f_desc").length() > 25) {
                        strdesc = item.optString("f_desc");
                        strdesc = strdesc.substring(0, 24) + "...";
                        holder.desc.setText(strdesc);
                    } else {
                        holder.desc.setText(item.optString("f_desc"));
                    }
                }
                holder.title.setText(item.optString("f_name"));
                holder.count.setText(item.optString("f_num") + "首");
                String mark = item.optString("f_mark");
                // A missing mark defaults to "3". The same string is displayed and parsed as the
                // star rating, so the mark must be numeric text such as "4.5".
                if (mark == null || mark.length() == 0) {
                    mark = "3";
                }
                holder.mark.setText(mark);

                holder.cover.setTag(item.optString("f_picurl"));
                float rating = Float.parseFloat(mark);
                holder.rating.setRating(rating);
                // When the stored isWifi flag is 1 and the device is not on Wi-Fi, a placeholder
                // avatar is shown instead of downloading the cover.
                int isWifi = prefs.getInt("isWifi");
                // a bundled drawable takes precedence over the remote cover
                String imgName = "special_" + holder.cover.getTag().toString();
                // getIdentifier returns 0 when no drawable has this name. Because the tag holds
                // the picture URL, the name is "special_" followed by that URL.
                int resid = getResources().getIdentifier(imgName, "drawable", getPackageName());
                if (resid != 0) {
                    holder.cover.setImageResource(resid);
                } else if (!AppUtils.isWifiConnected(context) && isWifi == 1) {
                    holder.cover.setImageResource(R.drawable.avatar);
                } else {
                    AppUtils.loadImage(holder.cover.getTag().toString(), holder.cover, null, 0);
                }
                return view;
            }
        }

        class ViewHolder2 {
            RoundedImageView cover;
            TextView title;
            TextView desc;
            TextView count;
            TextView mark;
            RatingBar rating;
        }
    }

    private class SpecialListTask extends AsyncTask<String, Integer, String> {
        /**
         * Set in doInBackground and read in onPostExecute. It stays null when the request throws.
         */
        JSONObject response;
        private LoadingDialog loadingDialog;
        /**
         * Raw server array. It shadows the activity's field, which is why the merged list is
         * always written through MusicSpecialActivity.this.
         */
        private JSONArray specialList;

        @Override
        protected String doInBackground(String... params) {
            try {
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                // The form is empty: this request sends no parameters.
                response = apiClient.post("GetSpecialList", multipartEntity);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = AppUtils.showLoading(thisActivity);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // With a null response the list is left unchanged and only the loading dialog is
            // dismissed.
            if (response != null) {
                adInfo = response.optJSONObject("adment");
                specialList = response.optJSONArray("special");
                if (adInfo != null) {
                    MusicSpecialActivity.this.specialList = new JSONArray();
                    showAd = true;
                    // f_key is read as a plain index into the merged list, counting from 0.
                    adPosition = adInfo.optInt("f_key");
                    // insert the ad entry at its position, shifting the later items back by one
                    if (adPosition < specialList.length()) {
                        // With server items [A,B,C] and adPosition 1, the loop writes A at 0, the
                        // ad at 1 and B at 2. The put after the loop writes C at 3, giving
                        // [A,ad,B,C].
                        for (int i = 0; i < specialList.length(); i++) {
                            try {
                                if (i < adPosition) {
                                    MusicSpecialActivity.this.specialList.put(i, specialList.get(i));
                                }
                                if (i == adPosition) {
                                    MusicSpecialActivity.this.specialList.put(adPosition, adInfo);
                                }
                                if (i > adPosition) {
                                    MusicSpecialActivity.this.specialList.put(i, specialList.get(i - 1));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // The loop covers only the original length, so the last server item is
                            // appended here at index length.
                            MusicSpecialActivity.this.specialList.put(specialList.length(),
                                    specialList.get(specialList.length() - 1));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (adPosition >= specialList.length()) {
                        MusicSpecialActivity.this.specialList = specialList;
                        try {
                            MusicSpecialActivity.this.specialList.put(adPosition, adInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    populateList(MusicSpecialActivity.this.specialList, thisActivity);
                    listView.stopRefresh();
                } else {
                    MusicSpecialActivity.this.specialList = specialList;
                    // Without an ad, showAd is false, so getView never takes the ad branch, even
                    // though adPosition keeps its old value.
                    showAd = false;
                    populateList(MusicSpecialActivity.this.specialList, thisActivity);
                    listView.stopRefresh();
                }

            }
            // The dialog is dismissed on every path, including a null response.
            AppUtils.dismissLoading(thisActivity, loadingDialog);
        }
    }
}
