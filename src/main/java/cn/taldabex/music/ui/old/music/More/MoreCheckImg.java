/*
 * Shows a photo collection picked by the "id" extra. getData posts that id, and finishExecute
 * fills the item array that feeds a ViewPager of CheckImgFragment pages and the music array listed
 * in a popup window. The popup's rows and its play-all and add-all buttons send broadcasts with
 * action "cn.taldabex.music" that queue or play songs. A per-id visit counter kept in DataSave
 * decides whether to ask, after loading, if the first song should play. The caption and
 * "(n/total)" counter follow the selected page, and the collection can switch the screen to
 * landscape.
 */
package cn.taldabex.music.ui.old.music.More;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TwoBtnTitleDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.service.MusicService;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreCheckImg extends FragmentActivity implements IbaybyTask.IbabyTaskListener {


    private Activity thisActivity;
    private ViewPager vPager;
    private MyAdapter adapter;
    private TextView content, count;
    private ImageView CloseImg;
    private ImageView musicImg;
    private ListView listView;
    private ListAdapter listAdapter;
    private View pView;
    private PopupWindow pShow;
    private int[] locations;
    private ViewHolder v;
    private ImageView popClose;
    private TextView playAll, addAll;

    /**
     * Request code that finishExecute checks to pick out the reply to getData.
     */
    private final int CODE = 0x64;
    private final int TYPE = 100;
    private boolean isShow = false;
    private String id;
    /**
     * Number of pages, set when a non-empty item array arrives and shown in the counter.
     */
    private int TOTAL;
    private int mode;
    /**
     * Page entries, each read for f_picurl and f_text; the array starts empty until the reply
     * replaces it.
     */
    private JSONArray item = new JSONArray();
    /**
     * Song entries with f_id, f_name and f_music_size; the field stays null when the reply has
     * none, which the buttons check for.
     */
    private JSONArray music;
    /**
     * Set from the visit counter in onLoader; when true, the user is asked whether to play the
     * first song once the list has loaded.
     */
    private boolean sHOWMusic = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkimg_activity);
        thisActivity = this;
        onLoader();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    public void onLoader() {
        vPager = (ViewPager) thisActivity.findViewById(R.id.checkimg_viewpager);
        content = (TextView) thisActivity.findViewById(R.id.checkImg_txt_content);
        count = (TextView) thisActivity.findViewById(R.id.checkImg_txt_count);
        CloseImg = (ImageView) thisActivity.findViewById(R.id.checkImg_btn_close);
        musicImg = (ImageView) thisActivity.findViewById(R.id.checkImg_more_btn_string);
        id = getIntent().getStringExtra("id");
        if (id == null) {
            Utils.showMessage(thisActivity, "无效的地址", true);
        } else {
            if (!Utils.isNetWorkAvailable(thisActivity)) {
                Utils.showMessage(thisActivity, "网络请求失败，请检查您的网络", true);
            } else {
                DataSave Imgshow = DataSave.getDataSave();
                // The counter cycles through 0, 1, 2, 3. A stored 1 or 2 is incremented and a 3
                // resets to 0, both without the prompt, while any other value, such as 0, shows
                // the prompt and is incremented. So stored values 0, 1, 2, 3 give the prompt on
                // one visit out of every four.
                int temp = Imgshow.Load_Int(id);
                if (temp == 1 || temp == 2) {
                    sHOWMusic = false;
                    Imgshow.Save_Int(temp + 1, id);
                } else if (temp == 3) {
                    sHOWMusic = false;
                    Imgshow.Save_Int(0, id);
                } else {
                    sHOWMusic = true;
                    Imgshow.Save_Int(temp + 1, id);
                }
                getData();
            }
        }
        // These steps run even without an id or network, so the popup and the listeners exist in
        // every case; ininPopView must come first because Listener attaches handlers to the
        // popup's views.
        locations = new int[2];
        vPager.getLocationOnScreen(locations);
        ininPopView();
        Listener();
    }

    private void ininPopView() {
        this.pView = LayoutInflater.from(thisActivity).inflate(R.layout.checkimg_popwindow, null);
        this.listView = (ListView) this.pView.findViewById(R.id.checkimg_music_list);
        listView.setDividerHeight(0);
        this.popClose = (ImageView) this.pView.findViewById(R.id.checkimg_music_close);
        this.playAll = (TextView) this.pView.findViewById(R.id.checkimg_music_play);
        this.addAll = (TextView) this.pView.findViewById(R.id.checkimg_music_add);
        DisplayMetrics d = new DisplayMetrics();
        thisActivity.getWindowManager().getDefaultDisplay().getMetrics(d);
        // 235 dp is converted to pixels for both sides, for example 470 px at density 2.0.
        int width = (int) (235 * d.density);
        int height = (int) (235 * d.density);
        // The popup is not focusable and outside touches don't close it; it closes through the
        // music button, its own close button, the close image or Back.
        this.pShow = new PopupWindow(pView, width, height, false);
        this.pShow.setOutsideTouchable(false);
    }

    private void Listener() {
        musicImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup's own state decides, since the close button and Back also dismiss it.
                if (pShow.isShowing()) {
                    isShow = false;
                    pShow.dismiss();
                } else {
                    pShow.showAsDropDown(view, 0, 0);
                    isShow = true;
                }
            }
        });
        CloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pShow.dismiss();
                thisActivity.finish();
            }
        });
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                content.setText(""+item.optJSONObject(i).optString("f_text"));
                // i is zero-based, so the third of five pages shows "(3/5)".
                count.setText("(" + (i + 1) + "/" + TOTAL + ")");
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        this.popClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pShow.dismiss();
            }
        });
        // Queues every song without starting playback, and one toast confirms the whole batch.
        this.addAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (music != null) {
                    for (int i = 0; i < music.length(); i++) {
                        addList(music.optJSONObject(i));
                    }
                    Utils.showMessageToast(thisActivity, "已添加到播放列表~");
                }
            }
        });
        // Queues every song, then sends addAndPlayMusic for the first one; the length check keeps
        // index 0 valid.
        this.playAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (music != null && music.length() > 0) {
                    for (int i = 0; i < music.length(); i++) {
                        addList(music.optJSONObject(i));
                    }
                    addPlay(music.optJSONObject(0));
                }
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's holder is its tag; the tapped row gets music_play_icon, and the
                // previously tapped holder, kept in v, goes back to music_play_icon_pressed.
                ViewHolder hto = (ViewHolder) view.getTag();
                // Rows are indexed by position, since the list adapter's getItem returns null.
                JSONObject j = music.optJSONObject(i);
                addPlay(j);
                hto.checkImg_list_play.setImageResource(R.drawable.music_play_icon);
                if (v != null && v != hto)
                    v.checkImg_list_play.setImageResource(R.drawable.music_play_icon_pressed);
                v = hto;
            }
        });
    }

    /**
     * Queues one song through a broadcast with action "cn.taldabex.music" and msg "addMusic".
     * f_file is always sent empty.
     */
    public void addList(JSONObject j) {
        Intent intent = new Intent();
        intent.setAction("cn.taldabex.music");
        intent.putExtra("msg", "addMusic");
        intent.putExtra("f_id", j.optString("f_id"));
        intent.putExtra("f_name", j.optString("f_name"));
        intent.putExtra("f_music_size", j.optString("f_music_size"));
        intent.putExtra("f_file", "");
        thisActivity.sendBroadcast(intent);
    }

    private void getData() {
        FormBody.Builder b = new FormBody.Builder();
        b.add("id", id);
        // CODE travels with the request so that finishExecute can match the reply, and
        // setListener(this) routes the result there.
        IbaybyTask task = new IbaybyTask(thisActivity, "GetPhotoCollectById", b, CODE);
        task.showDialog(1);
        task.setURL("music");
        task.setDataType(TYPE);
        task.setListener(this);
        task.execute();
    }

    @Override
    public void finishExecute(JSONObject result, int code) {
        if (CODE == code) {
            // An error value of 0 means success; any other value only shows the failure message.
            if (result.optInt("error") == 0) {
                item = result.optJSONArray("f_item");
                music = result.optJSONArray("f_music");
                mode = result.optInt("mode");
                if(item!=null){
                    // The pager adapter is set for any non-null item array, while the caption,
                    // TOTAL and counter need at least one page.
                    adapter = new MyAdapter(getSupportFragmentManager());
                    vPager.setAdapter(adapter);
                }
                if (item != null && item.length() > 0) {
                    content.setText(item.optJSONObject(0).optString("f_text"));
                    TOTAL = item.length();
                    // Keeping every page alive stops the pager from destroying and recreating
                    // fragments as the user swipes.
                    vPager.setOffscreenPageLimit(TOTAL);
                    count.setText("(1/" + TOTAL + ")");
                }
                // A mode of 1 forces landscape; other values leave the orientation as it is.
                if (mode == 1) {
                    thisActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//切换为横屏显示
                }
                // The song list and the play prompt need at least one song, because the prompt
                // plays music index 0.
                if(music != null && music.length() > 0){
                    listAdapter = new ListAdapter();
                    listView.setAdapter(listAdapter);
                    if(sHOWMusic){
                        TwoBtnTitleDialog titleDialog = new TwoBtnTitleDialog(thisActivity,"播放提醒","是否播放歌曲？","取消","确定",false,new TwoBtnTitleDialog.Callback() {
                            @Override
                            public void rightBtnListener() {
                                JSONObject j = music.optJSONObject(0);
                                addPlay(j);
                            }
                            @Override
                            public void leftBtnListener() {
                            }
                        });
                        titleDialog.show();
                    }
                }
            } else {
                Utils.showMessage(thisActivity, "获取数据失败", true);
            }
        }
    }

    /**
     * Works like addList but asks the player to start the song, marks it as online, and shows a
     * toast on each call.
     */
    public void addPlay(JSONObject j) {
        Intent intent = new Intent();
        intent.setAction("cn.taldabex.music");
        intent.putExtra("msg", "addAndPlayMusic");
        intent.putExtra("f_id", j.optString("f_id"));
        intent.putExtra("f_name", j.optString("f_name"));
        // The song's own f_music_size is sent, as in addList.
        intent.putExtra("f_music_size", j.optString("f_music_size"));
        intent.putExtra("f_file", "");
        intent.putExtra("isOnline", true);
        thisActivity.sendBroadcast(intent);
        Utils.showMessageToast(thisActivity, "已经添加到播放器");
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup; only a second press finishes the activity.
        if (pShow.isShowing()) {
            pShow.dismiss();
        } else {
            thisActivity.finish();
        }
    }

    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * 得到每个页面
         */
        @Override
        public Fragment getItem(int arg0) {
            // Each page gets its picture URL and its index, which CheckImgFragment uses to load
            // page 0 at once and the others when they become visible.
            Fragment fItems = new CheckImgFragment();
            Bundle b = new Bundle();
            b.putString("path", item.optJSONObject(arg0).optString("f_picurl"));
            b.putInt("page", arg0);
            fItems.setArguments(b);
            return fItems;
        }

        @Override
        public int getCount() {
            /** 设置页面数量 */
            return item.length();
        }
    }

    public class ListAdapter extends BaseAdapter {

        public String f_id;

        public ListAdapter() {
            // The playing song's id is captured once, here, from the service's static instance; it
            // stays null when nothing is playing, so no row is marked.
            MusicService s = MusicService.mService;
            if (s != null && s.isPlaying) {
                f_id = s.sCursorId;
            }
        }

        @Override
        public int getCount() {
            return music.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vHolder;
            // Recycled rows reuse their ViewHolder tag instead of looking their views up again.
            if (view == null) {
                vHolder = new ViewHolder();
                view = LayoutInflater.from(thisActivity).inflate(R.layout.checkimg_popwindow_item, viewGroup, false);
                vHolder.name = (TextView) view.findViewById(R.id.checkImg_list_name);
                vHolder.checkImg_list_play = (ImageView) view.findViewById(R.id.checkImg_list_play);
                view.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) view.getTag();
            }
            JSONObject j = music.optJSONObject(i);
            vHolder.name.setText(j.optString("f_name"));
            // f_id is read as an int and compared as text with the playing id, so an f_id of 42
            // matches "42".
            vHolder.id = j.optInt("f_id");
            if (f_id != null && f_id.equals("" + vHolder.id)) {
                vHolder.checkImg_list_play.setImageResource(R.drawable.music_play_icon);
            } else {
                vHolder.checkImg_list_play.setImageResource(R.drawable.music_play_icon_pressed);
            }
            return view;
        }
    }

    /**
     * Holds a row's views and the song id it shows; the list's click handler reads it back from
     * the row's tag.
     */
    public class ViewHolder {
        public TextView name;
        public ImageView checkImg_list_play;
        public int id;
    }
}
