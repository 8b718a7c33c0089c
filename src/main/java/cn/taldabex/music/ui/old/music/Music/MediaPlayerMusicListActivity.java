/*
 * Shows the music service's online or offline play queue as a list and lets the user play,
 * download, share or delete tracks, either one at a time or through a multi-select edit mode. The
 * lists belong to the static mService: LoadList and initList fetch the list for the current mode
 * into mp3InfoList, and ListAdapter plus every click handler read that field. Commands to the
 * player go out as package-scoped broadcasts on the "cn.taldabex.music" action, with a "msg" extra
 * such as "playZDMusicById", "download" or "redownload". A receiver registered for the same action
 * redraws the rows on "refresh". isOnline picks which list is shown, and isEdit switches both the
 * layout panels and the row layout the adapter inflates, while swipe-to-go-back is handed to
 * GestureBackActivityHelper.
 */
package cn.taldabex.music.ui.old.music.Music;

import static cn.taldabex.music.ui.old.framework.library.utils.Utils.hideMsgBox;
import static cn.taldabex.music.ui.old.framework.library.utils.Utils.hideWait;
import static cn.taldabex.music.ui.old.framework.library.utils.Utils.isWifi;
import static cn.taldabex.music.ui.old.framework.library.utils.Utils.setStatusBar;
import static cn.taldabex.music.ui.old.framework.library.utils.Utils.showMessage;
import static cn.taldabex.music.ui.old.framework.library.utils.Utils.showMsgBox;
import static cn.taldabex.music.ui.old.service.MusicService.mService;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackActivityHelper;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackLayout;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackListener;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureUtils;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.model.Mp3Info;
import cn.taldabex.music.ui.old.music.MusicApplication;
import cn.taldabex.music.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing the player's online or offline queue, with an edit mode for multi-select download
 * and delete. It talks to MusicService through the static mService and through broadcasts on the
 * "cn.taldabex.music" action.
 */
public class MediaPlayerMusicListActivity extends AppCompatActivity implements GestureBackListener {
    /**
     * Replaced by a new instance on every listItem call, so handlers must reach it through this
     * field rather than keep their own reference.
     */
    public ListAdapter adapter;
    public GestureBackLayout mGestureBackLayout;
    /**
     * Created near the end of onCreate; until then findViewById has no fallback and
     * getGestureBackLayout cannot be used.
     */
    public GestureBackActivityHelper mHelper;
    private ImageView btn_back, button_go_back, btn_edit, btn_del, btn_quxiao, btn_download, btn_playall;
    private FragmentActivity thisActivity;
    /**
     * isEdit is true while the multi-select panel is shown, and it makes getView inflate checkbox
     * rows instead of normal rows.
     */
    private boolean isPop, isEdit;
    /**
     * Holds whatever list mService returned for the current mode; the adapter's getCount and
     * getView read this field directly, so reassigning it and notifying the adapter is enough to
     * redraw.
     */
    private ArrayList<Mp3Info> mp3InfoList;
    private ListView listView;
    private TextView textView_music_num;
    private RadioButton radio_button_online, radio_button_offline;
    private CheckBox checkBox_all;
    private LinearLayout linearLayout_edit;
    private LinearLayout linearLayout_list;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy; the two calls must stay
     * paired.
     */
    private musicPlayReceiver musicInfoReceiver;
    /**
     * Starts as true but is resolved in onCreate from connectivity and from mService.isOnline
     * before the first LoadList.
     */
    private boolean isOnline = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_mediaplayer_musiclist);
        setStatusBar(this, 0);
        // Alias that the anonymous listeners below use to reach the activity.
        thisActivity = this;
        button_go_back = thisActivity.findViewById(R.id.button_go_back);
        btn_back = thisActivity.findViewById( R.id.btn_back);
        btn_playall = thisActivity.findViewById( R.id.btn_playall);
        btn_edit = thisActivity.findViewById( R.id.btn_edit);
        btn_download = thisActivity.findViewById( R.id.btn_download);
        btn_del = thisActivity.findViewById( R.id.btn_del);
        btn_quxiao = thisActivity.findViewById( R.id.btn_quxiao);
        radio_button_online = thisActivity.findViewById( R.id.radio_button_online);
        radio_button_offline = thisActivity.findViewById( R.id.radio_button_offline);
        checkBox_all = thisActivity.findViewById( R.id.checkBox_all);
        textView_music_num = thisActivity.findViewById( R.id.textView_music_num);
        linearLayout_list = thisActivity.findViewById( R.id.linearLayout_list);
        linearLayout_edit = thisActivity.findViewById( R.id.linearLayout_edit);
        // In edit mode the top back button only leaves edit mode; otherwise it closes this screen
        // and calls the player screen's onResume directly so that screen reruns its resume logic.
        button_go_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {
                    linearLayout_list.setVisibility(View.VISIBLE);
                    linearLayout_edit.setVisibility(View.GONE);
                    isEdit = false;
                    adapter.notifyDataSetChanged();
                } else {
                    thisActivity.finish();
                    MediaPlayerMusicActivity mActivity = MediaPlayerMusicActivity.mActivity;
                    if (mActivity != null)
                        mActivity.onResume();
                }
            }
        });
        // Chooses between closing only this screen and closing both this screen and the player
        // screen behind it.
        if (!isPop) {
            btn_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    thisActivity.finish();
                    MediaPlayerMusicActivity.mActivity.finish();
                }
            });
        } else {
            btn_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    thisActivity.finish();
                }
            });
        }
        // The radio is already checked when this runs. On a non-wifi connection a confirm box asks
        // before online playback. OK sets the service's okOnline flag and loads the online list.
        // Cancel clears the service's okOnline and isOnline, checks the offline radio back and
        // loads the offline list. On wifi the online list loads at once.
        radio_button_online.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWifi(thisActivity)) {
                    final View views = showMsgBox(thisActivity, "提示", "当前网络处在非wifi环境，是否允许在线播放？", false);
                    Button button = views.findViewById( R.id.button_ok);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mService != null)
                                mService.okOnline = true;
                            isOnline = true;
                            LoadList(isOnline);
                            hideMsgBox(thisActivity, views);
                        }
                    });
                    button = views.findViewById( R.id.button_cancel);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mService != null) {
                                mService.okOnline = false;
                                mService.isOnline = false;
                            }
                            isOnline = false;
                            radio_button_offline.setChecked(true);
                            LoadList(isOnline);
                            hideMsgBox(thisActivity, views);
                        }
                    });
                } else {
                    isOnline = true;
                    LoadList(isOnline);
                }
            }
        });
        // Offline mode needs no network prompt.
        radio_button_offline.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isOnline = false;
                LoadList(isOnline);
            }
        });
        // With no connection at all the screen is forced offline. The mode is written into
        // mService too, so the read-back at the next step keeps it false.
        if (!isNetWorkAvailable(thisActivity)) {
            Utils.showMessageToast(thisActivity, "网络尚未连接播放器将切换为离线模式");
            isOnline = false;
            radio_button_offline.setChecked(true);
            if (mService != null) {
                mService.isOnline = isOnline;
            }
        }
        // The service's mode wins whenever a service exists. Example: network down and service
        // present gives false at 185, and 189 reads false back. With no service the local value
        // from above is kept.
        if (mService != null)
            isOnline = mService.isOnline;
        // Syncs the radio pair with the mode that was finally chosen.
        if (isOnline)
            radio_button_online.setChecked(true);
        else
            radio_button_offline.setChecked(true);
        // Swaps the list and edit panels; notifying the adapter is what makes getView switch
        // between checkbox rows and normal rows.
        btn_edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {
                    linearLayout_list.setVisibility(View.VISIBLE);
                    linearLayout_edit.setVisibility(View.GONE);
                    isEdit = false;
                } else {
                    linearLayout_list.setVisibility(View.GONE);
                    linearLayout_edit.setVisibility(View.VISIBLE);
                    isEdit = true;
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
        // Copies the select-all state into every item's isCheck flag. The flag lives on the
        // Mp3Info objects, so the rows pick it up when they rebind.
        checkBox_all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp3InfoList == null || adapter == null)
                    return;
                for (int i = 0; i < mp3InfoList.size(); i++) {
                    mp3InfoList.get(i).setIsCheck(checkBox_all.isChecked());
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Asks once for confirmation, then broadcasts one request per checked item. The request is
        // "download" in online mode and "redownload" in offline mode, and it carries id, name,
        // size and file name. The non-wifi and wifi branches send the same broadcast.
        btn_download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final View views = showMsgBox(thisActivity, "提示", "是否确认下载？", false);
                Button button = views.findViewById( R.id.button_ok);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The box is hidden before the loop starts, so the requests go out after
                        // it is gone.
                        hideMsgBox(thisActivity, views);
                        for (int i = 0; i < mp3InfoList.size(); i++) {
                            final Mp3Info mp3info = mp3InfoList.get(i);
                            if (mp3info.getIsCheck()) {
                                if (!isWifi(thisActivity)) {
                                    Intent intent = new Intent();
                                    intent.setAction("cn.taldabex.music");
                                    if (isOnline) {
                                        intent.putExtra("msg", "download");
                                    } else {
                                        intent.putExtra("msg", "redownload");
                                    }
                                    intent.putExtra("f_id", mp3info.getId());
                                    intent.putExtra("f_name", mp3info.getName());
                                    intent.putExtra("f_music_size", mp3info.getMusicSize());
                                    intent.putExtra("f_file", mp3info.getFile());
                                    intent.setPackage(thisActivity.getPackageName());
                                    thisActivity.sendBroadcast(intent);
                                    hideMsgBox(thisActivity, views);
                                    Button button = views.findViewById( R.id.button_cancel);
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hideMsgBox(thisActivity, views);
                                        }
                                    });
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction("cn.taldabex.music");
                                    if (isOnline) {
                                        intent.putExtra("msg", "download");
                                    } else {
                                        intent.putExtra("msg", "redownload");
                                    }
                                    intent.putExtra("f_id", mp3info.getId());
                                    intent.putExtra("f_name", mp3info.getName());
                                    intent.putExtra("f_music_size", mp3info.getMusicSize());
                                    intent.putExtra("f_file", mp3info.getFile());
                                    intent.setPackage(thisActivity.getPackageName());
                                    thisActivity.sendBroadcast(intent);
                                }
                            }
                        }
                        // Shown once after the loop, whatever the number of checked items, zero
                        // included.
                        showMessageToast(thisActivity, " 添加离线播放列表成功");
                    }
                });

                button = views.findViewById( R.id.button_cancel);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideMsgBox(thisActivity, views);
                    }
                });

                // Runs right after the confirm box opens, before the user answers.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
        // Bulk delete: it does nothing without a service or with an empty list, and each checked
        // item is removed from the current mode's list in the service.
        btn_del.setOnClickListener(v -> {
            if (mService == null || mp3InfoList == null || mp3InfoList.isEmpty()) return;
            for (int i = 0; i < mp3InfoList.size(); i++) {
                Mp3Info mp3info = mp3InfoList.get(i);
                if (mp3info.getIsCheck()) {
                    mService.delPlayMusic(mp3info.getId(), isOnline);
                    // After a deletion i steps back by one so the same index is read again. This
                    // relies on the deleted entry leaving mp3InfoList, so that a different item
                    // now sits at index i.
                    i = i - 1;
                }
            }
            // Re-reads the list and, if it became empty, resets the service's now-playing fields
            // and leaves edit mode.
            initList();
        });
        // Leaves edit mode the same way as toggling the edit button off.
        btn_quxiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayout_list.setVisibility(View.VISIBLE);
                linearLayout_edit.setVisibility(View.GONE);
                isEdit = false;
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
        // Starts playback at the first item of the shown list, but only when the service is in the
        // other mode or is not playing. If it is already playing this mode, or there is no
        // service, a message is shown instead. An empty list shows its own message.
        btn_playall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null) {
                    if (isOnline != mService.isOnline || !mService.isPlaying) {
                        if (mp3InfoList != null && mp3InfoList.size() != 0) {
                            Mp3Info mp3Info = mp3InfoList.get(0);
                            Intent intent = new Intent();
                            intent.setAction("cn.taldabex.music");
                            intent.putExtra("msg", "playZDMusicById");
                            intent.putExtra("id", mp3Info.getId());
                            intent.putExtra("isOnline", isOnline);
                            intent.setPackage(thisActivity.getPackageName());
                            thisActivity.sendBroadcast(intent);
                        } else {
                            showMessage(thisActivity, "当前列表为空");
                        }
                    } else
                        showMessage(thisActivity, "正在播放当前列表");
                } else {
                    showMessage(thisActivity, "正在播放当前列表");
                }
            }
        });
        // Must run after isOnline has been resolved and the count label has been found, because
        // LoadList reads both.
        LoadList(isOnline);
        regReceiver();

        // The helper is created after all views are bound; from here on findViewById can fall back
        // to it, and getGestureBackLayout works.
        mHelper = new GestureBackActivityHelper(this);
        mHelper.onActivityCreate();
        mGestureBackLayout = getGestureBackLayout();
        mGestureBackLayout.setEdgeTrackingEnabled(1);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Requires mHelper to have been created in onCreate, which runs before onPostCreate.
        mHelper.onPostCreate();
    }

    /**
     * Views not found in the content view are looked up through the gesture helper; before mHelper
     * exists the plain result, possibly null, is returned.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v == null && mHelper != null)
            return mHelper.findViewById(id);
        return v;
    }

    @Override
    public GestureBackLayout getGestureBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setGestureBackEnable(boolean enable) {
        getGestureBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        // Converts the window first, then lets the layout slide away and finish the activity.
        GestureUtils.convertActivityToTranslucent(this);
        getGestureBackLayout().scrollToFinishActivity();
    }

    /**
     * 清空列表
     */
    public void clearList() {
        // Clears the current mode's list in the service, then reloads to show the empty state;
        // mService must be non-null here.
        mService.clearMusicList(isOnline);
        LoadList(isOnline);
        Utils.showMessageToast(thisActivity, "清空播放列表成功");
    }

    /**
     * The parameter shadows the field of the same name and is auto-unboxed. With no service
     * nothing is loaded. Otherwise the matching list is fetched, the count label shows it as
     * "共N首", and listItem rebuilds the adapter.
     */
    public void LoadList(Boolean isOnline) {
        if (mService == null)
            return;
        if (isOnline) {
            mp3InfoList = mService.getOnlinePlayList();
        } else {
            mp3InfoList = mService.getOfflinePlayList();
        }
        textView_music_num.setText("共" + mp3InfoList.size() + "首");
        if (mp3InfoList != null) {
            listItem(mp3InfoList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a fresh adapter over the given list and attaches the row click logic. ArrayAdapter's
     * default getItemId returns the position, so id below equals the row index.
     */
    public void listItem(final ArrayList<Mp3Info> mp3InfoList) {
        listView = thisActivity.findViewById( R.id.listView);
        adapter = new ListAdapter(thisActivity, mp3InfoList, listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getCount reports one placeholder row when the list is empty, so a click can
                // arrive with no data; this guard ignores it.
                if (MediaPlayerMusicListActivity.this.mp3InfoList.size() == 0)
                    return;
                // Losing the network while tapping switches the screen to offline mode and reloads
                // instead of playing.
                if (!isNetWorkAvailable(thisActivity)) {
                    Utils.showMessageToast(thisActivity, "网络尚未连接播放器将切换为离线模式");
                    isOnline = false;
                    radio_button_offline.setChecked(true);
                    LoadList(isOnline);
                    return;
                }
                // In offline mode a track not yet downloaded is queued for redownload instead of
                // played; on a non-wifi connection the user confirms first.
                if (!isOnline && !mp3InfoList.get((int) id).getIsDownload()) {
                    final Mp3Info mp3 = mp3InfoList.get((int) id);
                    if (!isWifi(thisActivity)) {
                        final View views = showMsgBox(thisActivity, "提示", "当前网络处在非wifi环境，'" + mp3.getName() + "'是否允许下载？", false);
                        Button button = views.findViewById( R.id.button_ok);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction("cn.taldabex.music");
                                intent.putExtra("msg", "redownload");
                                intent.putExtra("f_id", mp3.getId());
                                intent.putExtra("f_name", mp3.getName());
                                intent.putExtra("f_music_size", mp3.getMusicSize());
                                intent.putExtra("f_file", mp3.getFile());
                                intent.setPackage(thisActivity.getPackageName());
                                thisActivity.sendBroadcast(intent);
                                showMessageToast(thisActivity, mp3.getName() + " 添加离线播放列表成功");
                                hideMsgBox(thisActivity, views);
                            }
                        });

                        button = views.findViewById( R.id.button_cancel);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideMsgBox(thisActivity, views);
                            }
                        });
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("cn.taldabex.music");
                        intent.putExtra("msg", "redownload");
                        intent.putExtra("f_id", mp3.getId());
                        intent.putExtra("f_name", mp3.getName());
                        intent.putExtra("f_music_size", mp3.getMusicSize());
                        intent.putExtra("f_file", mp3.getFile());
                        intent.setPackage(thisActivity.getPackageName());
                        thisActivity.sendBroadcast(intent);
                        showMessageToast(thisActivity, mp3.getName() + " 添加离线播放列表成功");
                    }
                } else {
                    //播放音乐
                    Intent intent = new Intent();
                    intent.setAction("cn.taldabex.music");
                    intent.putExtra("msg", "playZDMusicById");
                    intent.putExtra("id", mp3InfoList.get((int) id).getId());
                    intent.putExtra("isOnline", isOnline);
                    intent.setPackage(thisActivity.getPackageName());
                    thisActivity.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Row-body tap path, called from ListAdapter. Unlike the list's item listener, it switches to
     * offline only when currently online, and it always asks before redownloading an unfinished
     * offline track, whatever the network type.
     */
    public void clickItem(Mp3Info mp3) {
        if (mp3InfoList.size() == 0)
            return;
        // Only online mode depends on the network here; offline playback of downloaded files goes
        // on without it.
        if (!isNetWorkAvailable(thisActivity) && isOnline) {
            Utils.showMessageToast(thisActivity, "网络尚未连接播放器将切换为离线模式");
            isOnline = false;
            radio_button_offline.setChecked(true);
            LoadList(isOnline);
            return;
        }
        // Example: offline mode with getIsDownload false goes to the confirm box; online mode
        // plays whatever the download state.
        if (isOnline || mp3.getIsDownload()) {
            //播放音乐
            Intent intent = new Intent();
            intent.setAction("cn.taldabex.music");
            intent.putExtra("msg", "playZDMusicById");
            intent.putExtra("id", mp3.getId());
            intent.putExtra("isOnline", isOnline);
            intent.setPackage(thisActivity.getPackageName());
            thisActivity.sendBroadcast(intent);
            adapter.notifyDataSetChanged();
        } else {
            final View views = showMsgBox(thisActivity, "提示", "下载尚未完成无法播放该曲目,是否重新下载", false);
            Button button = views.findViewById( R.id.button_ok);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("cn.taldabex.music");
                    intent.putExtra("msg", "redownload");
                    intent.putExtra("f_id", mp3.getId());
                    intent.putExtra("f_name", mp3.getName());
                    intent.putExtra("f_music_size", mp3.getMusicSize());
                    intent.putExtra("f_file", mp3.getFile());
                    intent.setPackage(thisActivity.getPackageName());
                    thisActivity.sendBroadcast(intent);
                    showMessageToast(thisActivity, mp3.getName() + " 正在开始下载文件");
                    hideMsgBox(thisActivity, views);
                }
            });

            button = views.findViewById( R.id.button_cancel);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideMsgBox(thisActivity, views);
                }
            });
        }
    }

    /**
     * Refreshes after a bulk delete without rebuilding the adapter. That works because getCount
     * and getView read mp3InfoList directly. mService must be non-null at the first read.
     */
    private void initList() {
        if (isOnline) {
            mp3InfoList = mService.getOnlinePlayList();
        } else {
            mp3InfoList = mService.getOfflinePlayList();
        }
        textView_music_num.setText("共" + mp3InfoList.size() + "首");
        adapter.notifyDataSetChanged();
        // When the current mode's list is now empty, the service's now-playing fields are reset to
        // a welcome title with null time, position, cover and size, and edit mode is closed so the
        // placeholder row shows.
        if (isOnline) {
            if (mService != null) {
                if (mService.getOnlinePlayList().size() == 0) {
                    textView_music_num.setText("共" + mp3InfoList.size() + "首");
                    mService.musicName = "欢迎使用";
                    mService.musicTime = null;
                    mService.musicNow = null;
                    mService.musicCover = null;
                    mService.musicSize = null;
                    linearLayout_list.setVisibility(View.VISIBLE);
                    linearLayout_edit.setVisibility(View.GONE);
                    isEdit = false;
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            if (mService != null) {
                if (mService.getOfflinePlayList().size() == 0) {
                    textView_music_num.setText("共" + mp3InfoList.size() + "首");
                    mService.musicName = "欢迎使用";
                    mService.musicTime = null;
                    mService.musicNow = null;
                    mService.musicCover = null;
                    mService.musicSize = null;
                    linearLayout_list.setVisibility(View.VISIBLE);
                    linearLayout_edit.setVisibility(View.GONE);
                    isEdit = false;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * returns false.
     */
    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Long toast, used for mode-switch and share messages.
     */
    public static void showMessageToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Joins the app's music directory and the item's file name; for a directory "/m" and file
     * "a.mp3" the result is "/m/a.mp3".
     */
    public String getMusicFile(Mp3Info mp3info) {
        return FileUtils.getMusicPath(this) + File.separator + mp3info.getFile();
    }

    /**
     * Not exported, so only broadcasts from inside the app arrive. The action is the same one this
     * screen uses for its commands, so those also arrive here and are ignored unless msg is
     * "refresh".
     */
    public void regReceiver() {
        musicInfoReceiver = new musicPlayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.taldabex.music");
        registerReceiver(musicInfoReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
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
    public void onDestroy() {
        super.onDestroy();
        // Pairs with regReceiver in onCreate; unregistering twice or never registering would
        // throw.
        unregisterReceiver(musicInfoReceiver);
    }

    public class musicPlayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "refresh" is handled, and it just rebinds rows so the highlight and download
            // states follow the service.
            String msg = intent.getExtras().getString("msg");
            if (msg.equals("refresh")) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adapter whose count and rows come from the outer mp3InfoList field rather than from the list
     * passed to the constructor. An empty list yields a single non-interactive welcome row.
     */
    public class ListAdapter extends ArrayAdapter<Mp3Info> {

        int count = 0;
        private Activity mActivity;

        public ListAdapter(Activity activity, List<Mp3Info> objects, ListView listView) {
            // Resource id 0 is passed because getView inflates its own layouts.
            super(activity, 0, objects);
            mActivity = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View layout;
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Placeholder row for an empty list: the welcome title with all actions and the
            // progress bar hidden.
            if(mp3InfoList.size() == 0){
                layout = inflater.inflate( R.layout.activity_mediaplayer_item_find, null);
                LinearLayout linearLayout_more;
                RelativeLayout relativeLayout_more;
                TextView textView_musicname;
                ImageView button_more;
                ImageView btn_download;
                ImageView btn_share;
                ImageView btn_del;
                ProgressBar progressBar_isListen;
                linearLayout_more = layout.findViewById( R.id.linearLayout_more);
                relativeLayout_more = layout.findViewById( R.id.relativeLayout_more);
                textView_musicname = layout.findViewById( R.id.textView_musicname);
                button_more = layout.findViewById( R.id.button_more);
                btn_download = layout.findViewById( R.id.btn_download);
                btn_share = layout.findViewById( R.id.btn_share);
                btn_del = layout.findViewById( R.id.btn_del);
                progressBar_isListen = layout.findViewById( R.id.progressBar_isListen);
                textView_musicname.setText("欢迎使用");
                linearLayout_more.setVisibility(View.GONE);
                button_more.setVisibility(View.GONE);
                btn_download.setVisibility(View.GONE);
                btn_share.setVisibility(View.GONE);
                btn_del.setVisibility(View.GONE);
                progressBar_isListen.setVisibility(View.GONE);
                return layout;
            }
            // Edit-mode row: a checkbox bound to the item's isCheck flag.
            if (isEdit) {
                layout = inflater.inflate( R.layout.activity_mediaplayer_item_select, null);
                CheckBox checkBox_musicname;
                checkBox_musicname = layout.findViewById( R.id.checkBox_musicname);
                final Mp3Info mp3Info = mp3InfoList.get(position);
                checkBox_musicname.setText(mp3Info.getName());
                checkBox_musicname.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unchecking any single row also clears select-all, so select-all stays
                        // checked only while nothing has been unchecked since.
                        mp3Info.setIsCheck(checkBox_musicname.isChecked());
                        if (!checkBox_musicname.isChecked())
                            checkBox_all.setChecked(false);
                    }
                });
                // Set after the click listener; setChecked does not fire an OnClickListener, so
                // this does not loop back into the flag.
                checkBox_musicname.setChecked(mp3Info.getIsCheck());
                // The track the service is currently on (same mode and id equal to sCursorId) is
                // tinted with the highlight color.
                if (mService != null)
                    if (mService.isOnline == isOnline && mp3Info.getId().equals(mService.sCursorId)) {
                        checkBox_musicname.setTextColor(Color.parseColor("#f26685"));
                    }
            } else {
                layout = inflater.inflate( R.layout.activity_mediaplayer_item_find, null);
                LinearLayout linearLayout_more;
                RelativeLayout relativeLayout_more;
                TextView textView_musicname;
                ImageView button_more;
                ImageView btn_download;
                ImageView btn_share;
                ImageView btn_del;
                ProgressBar progressBar_isListen;
                linearLayout_more = layout.findViewById( R.id.linearLayout_more);
                relativeLayout_more = layout.findViewById( R.id.relativeLayout_more);
                textView_musicname = layout.findViewById( R.id.textView_musicname);
                button_more = layout.findViewById( R.id.button_more);
                btn_download = layout.findViewById( R.id.btn_download);
                btn_share = layout.findViewById( R.id.btn_share);
                btn_del = layout.findViewById( R.id.btn_del);
                progressBar_isListen = layout.findViewById( R.id.progressBar_isListen);
                final Mp3Info mp3Info = mp3InfoList.get(position);
                textView_musicname.setText(mp3Info.getName());
                // With no network, tracks not yet downloaded are greyed.
                if (!isNetWorkAvailable(thisActivity) && !mp3Info.getIsDownload()) {
                    textView_musicname.setTextColor(Color.parseColor("#dedede"));
                }
                // The download action shows in online mode, and also in offline mode for items
                // whose local file is missing; those items are greyed as well.
                if (isOnline) {
                    btn_download.setVisibility(View.VISIBLE);
                } else {
                    btn_download.setVisibility(View.GONE);
                }
                if (!isOnline && !Utils.fileIsExists(getMusicFile(mp3Info))) {
                    textView_musicname.setTextColor(Color.parseColor("#dedede"));
                    btn_download.setVisibility(View.VISIBLE);
                }
                // Marks the current track with the highlight color and shows its progress bar.
                if (mService != null)
                    if (mService.isOnline == isOnline && mp3Info.getId().equals(mService.sCursorId)) {
                        textView_musicname.setTextColor(Color.parseColor("#f26685"));
                        progressBar_isListen.setVisibility(View.VISIBLE);
                    }

                // Per-row delete: removes the item from the service, re-reads the list and
                // redraws. When the list becomes empty it resets the service's now-playing fields
                // and leaves edit mode, mirroring initList.
                btn_del.setOnClickListener(v -> {
                    mService.delPlayMusic(mp3Info.getId(), isOnline);
                    if (isOnline) {
                        mp3InfoList = mService.getOnlinePlayList();
                    } else {
                        mp3InfoList = mService.getOfflinePlayList();
                    }
                    adapter.notifyDataSetChanged();
                    if (isOnline) {
                        if (mService != null) {
                            if (mService.getOnlinePlayList().size() == 0) {
                                textView_music_num.setText("共" + mp3InfoList.size() + "首");
                                mService.musicName = "欢迎使用";
                                mService.musicTime = null;
                                mService.musicNow = null;
                                mService.musicCover = null;
                                mService.musicSize = null;
                                linearLayout_list.setVisibility(View.VISIBLE);
                                linearLayout_edit.setVisibility(View.GONE);
                                isEdit = false;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        if (mService != null) {
                            if (mService.getOfflinePlayList().size() == 0) {
                                textView_music_num.setText("共" + mp3InfoList.size() + "首");
                                mService.musicName = "欢迎使用";
                                mService.musicTime = null;
                                mService.musicNow = null;
                                mService.musicCover = null;
                                mService.musicSize = null;
                                linearLayout_list.setVisibility(View.VISIBLE);
                                linearLayout_edit.setVisibility(View.GONE);
                                isEdit = false;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

                // Fetches share info for this track on a background task, which then opens the
                // share screen.
                btn_share.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new FXTask().execute(mp3Info.getId());
                    }
                });
                // Per-row download: confirm first on a non-wifi connection, otherwise send at
                // once. The message is "download" online and "redownload" offline.
                btn_download.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isWifi(mActivity)) {
                            final View views = showMsgBox(thisActivity, "提示", "是否确认下载？", false);
                            Button button = views.findViewById( R.id.button_ok);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setAction("cn.taldabex.music");
                                    if (isOnline) {
                                        intent.putExtra("msg", "download");
                                    } else {
                                        intent.putExtra("msg", "redownload");
                                    }
                                    intent.putExtra("f_id", mp3Info.getId());
                                    intent.putExtra("f_name", mp3Info.getName());
                                    intent.putExtra("f_music_size", mp3Info.getMusicSize());
                                    intent.putExtra("f_file", mp3Info.getFile());
                                    intent.setPackage(thisActivity.getPackageName());
                                    thisActivity.sendBroadcast(intent);
                                    showMessageToast(thisActivity, mp3Info.getName() + " 添加离线播放列表成功");
                                    hideMsgBox(thisActivity, views);
                                }
                            });

                            button = views.findViewById( R.id.button_cancel);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideMsgBox(thisActivity, views);
                                }
                            });
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("cn.taldabex.music");
                            if (isOnline) {
                                intent.putExtra("msg", "download");
                            } else {
                                intent.putExtra("msg", "redownload");
                            }
                            intent.putExtra("f_id", mp3Info.getId());
                            intent.putExtra("f_name", mp3Info.getName());
                            intent.putExtra("f_music_size", mp3Info.getMusicSize());
                            intent.putExtra("f_file", mp3Info.getFile());
                            intent.setPackage(thisActivity.getPackageName());
                            thisActivity.sendBroadcast(intent);
                            showMessageToast(thisActivity, mp3Info.getName() + " 添加离线播放列表成功");
                        }
                    }
                });
                // Tapping the row body goes through clickItem for play or redownload.
                relativeLayout_more.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickItem(mp3Info);
                    }
                });
                // Toggles the row's extra-actions panel; this state is lost when the row is
                // inflated again.
                button_more.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (linearLayout_more.getVisibility() == View.VISIBLE) {
                            linearLayout_more.setVisibility(View.GONE);
                        } else {
                            linearLayout_more.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Refreshes the header count whenever a normal row binds, which keeps it in sync
                // after per-row deletes.
                textView_music_num.setText("共" + mp3InfoList.size() + "首");
            }
            return layout;
        }

        @Override
        public int getCount() {
            if(mp3InfoList.size() == 0){
                return 1;
            }
            return mp3InfoList.size();
        }
    }

    /**
     * Background share lookup. onPreExecute shows a wait dialog, doInBackground stores the share
     * source and id then asks the server, and onPostExecute hides the dialog and opens the share
     * screen or shows an error.
     */
    public class FXTask extends AsyncTask<String, Integer, String> {
        public JSONObject jsonObject;
        public AppProgressDialog waitdialog;

        /**
         * Private, so only code inside the outer activity can create it.
         */
        private FXTask() {
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before the background work; onPostExecute hides it again.
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        public String doInBackground(String... arg) {
            Transceiver t = new Transceiver();
            DataSave dataSave = MusicApplication.INSTANCE.getDataSave();
            // The share source and id are saved before the request, so they stay saved even when
            // the request fails.
            dataSave.Save_String("Y", "sharefrom");
            dataSave.Save_String(arg[0], "shareid");
            try {
                // For id "42" the request is "GetShareInfo&from=Y&id=42". A thrown exception
                // leaves jsonObject null, and onPostExecute reports that as failure.
                jsonObject = t.SendJson("GetShareInfo&from=Y&id=" + arg[0]);
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            // The result travels in the jsonObject field, not in the return value, which
            // onPostExecute ignores.
            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(String r) {
            hideWait(waitdialog);
            // A null response means the request threw or returned nothing, and a network failure
            // toast is shown.
            if (jsonObject == null) {
                Utils.showMessageToast(thisActivity, "分享失败您的网络状态似乎不太好");
                return;
            }
            // optInt yields 0 when "error" is absent, so a response without that key is treated as
            // success.
            if (jsonObject.optInt("error") == 0) {
                JSONObject info = jsonObject.optJSONObject("info");
                // Without an "info" object nothing is opened and no message appears; otherwise its
                // content, url and picurl go to the share screen.
                if (info != null)
                    Utils.gotoShareActivity(thisActivity, info.optString("content"), info.optString("url"), info.optString("picurl"));
            } else {
                // A server-side error shows the server's own "msg" text.
                Utils.showMessageToast(thisActivity, jsonObject.optString("msg"));
            }
        }
    }


}
