/*
 * Runs a forum compose screen that writes either a new topic or a reply. onLoader reads the intent
 * extras to choose the mode, wires the buttons and restores a local draft saved under "bbspost".
 * It also starts a timer whose task posts to handler every five seconds, and handler saves the
 * title, content and album paths. Images picked through PictureSelector go into mImgs via
 * onResult. Send validates the fields and calls uploadImg: UploadTask uploads each image and
 * collects attachment ids in mIds, then FTTask posts the text with those ids appended as tags.
 * Back navigation shows a ThreeBtnView whose callbacks discard the local draft, save a server
 * draft through DraftTask, or close the prompt; the "cleantextdata" value records whether the
 * local draft is kept for next time.
 */
package cn.taldabex.music.ui.old.music.BBS;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.ThreeBtnView;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.music.ui.old.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.ui.old.music.MusicApplication;
import cn.taldabex.music.utils.FileUtils;
import cn.taldabex.music.utils.GlideEngine;
import cn.taldabex.music.utils.PermissionsUtil;
import cn.taldabex.music.utils.RequestPermissionLauncher;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class BBSPostingActivity extends BasicActivity implements ThreeBtnView.BtnCallback, EasyPermissions.PermissionCallbacks, OnResultCallbackListener<LocalMedia> {
    static final int PHOTO_PICKED_WITH_DATA = 3021;
    /**
     * Request code passed by doTakePhoto to startActivityForResult; onActivityResult matches it to
     * add the captured file to arrCamera.
     */
    static final int CAMERA_WITH_DATA = 3023;
    /**
     * Static handle to the most recent instance, set in onLoader; doPickPhotoAction uses it as the
     * context for its chooser dialog.
     */
    public static BBSPostingActivity mActivity;
    /**
     * Category map parsed from the cateStr extra. While it is non-null, the type button opens the
     * single-choice dialog (id 1) instead of the inline wheel picker.
     */
    private JSONObject jsonObject;
    private EditText editText_context, editText_title;
    private ImageView btn_pic, button_go_send;
    private Button btn_sj, btn_help, btn_type;
    private TextView title;

    private PublicWidgets publicWidgets;

    /**
     * Top and child category ids chosen in the wheel picker. Zero means nothing chosen yet, and
     * the type_ok handler then falls back to the first entries.
     */
    private int typeTid, typeCid;
    private String fmdetailid;
    private Activity thisActivity;

    /**
     * Parallel arrays: typeArray[i] is the label shown in dialog 1 and typeIdArray[i] is the id
     * written to eid when row i is confirmed, so both must keep the same length and order.
     */
    private String[] typeArray;
    private String[] typeIdArray;
    /**
     * tInt is the index of the selected top-level category in the wheel; it indexes both childs
     * and topJsonArray inside disTypeSelect. tName and cName hold the matching labels, and cName
     * becomes the type button text.
     */
    int tInt;
    String tName, cName;
    /**
     * aid is the topic id sent as "topicid" for replies and yid the post id sent as "pid"; a
     * non-empty value of either puts the screen in reply mode. cid and eid are sent as "category"
     * and "endid" for new topics and drafts.
     */
    private String aid, yid, cid, eid, cateStr, f_cream, f_id, topid, draftid, f_help, drafttitle, draftcontent;
    /**
     * isHelp and isSJ are 0/1 toggles sent as "help" and "cream". type keeps the picture source
     * chosen in doPickPhotoAction (0 camera, 1 gallery) so the permission callback can resume it.
     */
    private int isHelp, isSJ, type;
    private boolean isTop;
    /**
     * Attachment ids returned by the UploadAttach call, in upload order. FTTask and DraftTask
     * append one attachment tag per id, and UploadTask compares this list's size with the number
     * of images to decide success.
     */
    List<String> mIds = new ArrayList<>();
    /**
     * File path the camera is told to write to in doTakePhoto; onActivityResult adds it to
     * arrCamera once the capture returns OK.
     */
    private String photoUrl;
    private ThreeBtnView threeBtnView;
    /**
     * One timer drives the autosave for the whole life of the screen; onDestroy cancels it.
     */
    private final Timer timer = new Timer();
    private TimerTask task;
    /**
     * Image paths from the latest PictureSelector result. These are the files UploadTask uploads;
     * they are replaced, not appended to, on each selection.
     */
    private List<String> mImgs = new ArrayList<>();
    /**
     * arrCamera holds paths from doTakePhoto and arrAlbum holds paths restored from the local
     * draft or passed to returnPhoto. returnPhoto counts both for the badge, and the autosave
     * stores only arrAlbum.
     */
    private List<String> arrCamera, arrAlbum;
    private RequestPermissionLauncher requestPermissionLauncher;

    // Periodically stores the current title, content and images locally
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, so the EditTexts are read on the UI thread even though the
            // TimerTask that triggers it fires on the timer's own thread.
            JSONObject obj = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                if (arrAlbum != null) {
                    for (int i = 0; i < arrAlbum.size(); i++) {
                        array.put(arrAlbum.get(i));
                    }
                }
                // The keys "mImgs", "title" and "context" must match the ones onLoader reads back
                // when restoring the draft.
                obj.put("mImgs", array);
                obj.put("title", editText_title.getText().toString());
                obj.put("context", editText_context.getText().toString());
                // The snapshot overwrites the previous one under "bbspost"; a JSONException skips
                // only this tick, and the next tick tries again.
                MusicApplication.INSTANCE.getDataSave().SaveJson(obj, "bbspost");
            } catch (JSONException e) {
            }
            super.handleMessage(msg);
        }
    };

    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }
    private RelativeLayout toolbar;
    /**
     * Taken from the "is_form_bbs_publish_bt" extra, default false. When true, disTypeSelect
     * preselects the first top category and its child at index 5.
     */
    private Boolean isFromBBSPublishBt;

    /**
     * Builds an ACTION_GET_CONTENT intent restricted to image MIME types, letting any installed
     * picker return an image.
     */
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        return intent;
    }

    @Override
    public void onLoader() {
        // thisActivity and mActivity both point to this instance; the inner AsyncTasks use
        // thisActivity as their context for dialogs and messages.
        thisActivity = this;
        mActivity = this;
        editText_title = findViewById(R.id.editText1);
        editText_context = thisActivity.findViewById(R.id.editText2);
        title = thisActivity.findViewById(R.id.title);
        btn_type = thisActivity.findViewById(R.id.btn_type);
        btn_help = thisActivity.findViewById(R.id.button_help);
        btn_sj = thisActivity.findViewById(R.id.btn_sj);
        btn_pic = thisActivity.findViewById(R.id.button_pic);
        button_go_send = thisActivity.findViewById(R.id.button_go_send);
        textView_num = thisActivity.findViewById(R.id.textView1);
        toolbar = thisActivity.findViewById(R.id.toolBar);
        aid = getIntent().getStringExtra("aid");
        yid = getIntent().getStringExtra("yid");
        eid = getIntent().getStringExtra("eid");
        cid = getIntent().getStringExtra("cid");
        cateStr = getIntent().getStringExtra("cateStr");
        draftid = getIntent().getStringExtra("draftid");
        f_help = getIntent().getStringExtra("f_help");
        fmdetailid = getIntent().getStringExtra("fmdetailid");
        topid = getIntent().getStringExtra("topid");
        f_cream = getIntent().getStringExtra("f_cream");
        f_id = getIntent().getStringExtra("f_id");
        isFromBBSPublishBt = getIntent().getBooleanExtra("is_form_bbs_publish_bt", false);
        // A draftid extra means a server draft is being edited. The fetch is asynchronous, so its
        // title and content arrive after onLoader returns and overwrite the local draft restored
        // further down.
        if (draftid != null) {
            GetDragtTask getDraftTask = new GetDragtTask();
            getDraftTask.execute("");
        }
        publicWidgets = new PublicWidgets(this);
        ImageView back = thisActivity.findViewById(R.id.topleftbutton);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title and content leave the screen at once. Otherwise the three-button
                // prompt appears: it is built on the first press and re-shown with show() on later
                // presses, and its callbacks are the cancel, save and sure methods below.
                if (editText_context.getText().length() == 0 && editText_title.getText().length() == 0) {
                    thisActivity.finish();
                } else {
                    if (threeBtnView == null) {
                        threeBtnView = new ThreeBtnView(thisActivity, null, null, null);
                        threeBtnView.setListener(BBSPostingActivity.this);
                    } else threeBtnView.show();
                }
            }
        });
        // A non-empty yid or aid switches to reply mode: the title, type, help and cream controls
        // are hidden and the header shows the reply text. FTTask.onPostExecute later compares the
        // header text with that same string to pick how an error 2 message is shown.
        if (yid != null && yid.length() != 0) {
            btn_help.setVisibility(View.GONE);
            btn_sj.setVisibility(View.GONE);
            title.setText("回复");
            editText_title.setVisibility(View.GONE);
            btn_type.setVisibility(View.GONE);
        }
        if (aid != null && aid.length() != 0) {
            btn_help.setVisibility(View.GONE);
            btn_sj.setVisibility(View.GONE);
            title.setText("回复");
            editText_title.setVisibility(View.GONE);
            btn_type.setVisibility(View.GONE);
        }
        // cateStr is expected to be a JSON object whose values carry f_description and f_id. A
        // parse failure or missing extra leaves jsonObject null, which sends the type button to
        // the wheel picker instead.
        jsonObject = null;
        if (cateStr != null && cateStr.length() != 0) {
            try {
                jsonObject = new JSONObject(cateStr);
                isTop = true;
            } catch (JSONException e) {
            }
        }
        // Flattens the category map into the parallel arrays in the order keys() yields them. For
        // example, {"a":{"f_description":"X","f_id":"7"}} gives typeArray ["X"] and typeIdArray
        // ["7"].
        if (jsonObject != null && jsonObject.length() != 0) {
            btn_type.setVisibility(View.VISIBLE);
            @SuppressWarnings("unchecked")
            Iterator<String> keys = jsonObject.keys();
            ArrayList<String> arrayList = new ArrayList<>();
            ArrayList<String> arrayList_id = new ArrayList<>();
            while (keys.hasNext()) {
                String object = keys.next();
                JSONObject jsonObject2 = jsonObject.optJSONObject(object);
                arrayList.add(jsonObject2.optString("f_description"));
                arrayList_id.add(jsonObject2.optString("f_id"));
            }
            typeArray = new String[arrayList.size()];
            typeIdArray = new String[arrayList_id.size()];
            for (int i = 0; i < arrayList.size(); i++) {
                typeArray[i] = arrayList.get(i);
                typeIdArray[i] = arrayList_id.get(i);
            }
        }
        // The formatting toolbar is shown only while the content field has focus and hidden as
        // soon as focus leaves it.
        editText_context.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) toolbar.setVisibility(View.VISIBLE);
            else toolbar.setVisibility(View.GONE);
        });
        // With no cateStr categories the inline wheel picker opens; with them, the managed dialog
        // id 1 built in onCreateDialog opens.
        btn_type.setOnClickListener(v -> {
            if (jsonObject == null) {
                disTypeSelect();
            } else {
                showDialog(1);
            }
        });
        // When both cid and eid arrive non-empty, the category is fixed: selectTypeAuto fills in
        // the label and the click handler is replaced with one that does nothing, so the choice
        // cannot be changed.
        if (eid != null && cid != null && eid.length() != 0 && cid.length() != 0) {
            selectTypeAuto();
            btn_type.setOnClickListener(v -> {

            });
        }
        // && binds tighter than ||, so this reads (cid set and eid null) or (cid and eid set and
        // equal). The inner check fails only when both are "0". If a child list exists for cid,
        // its names and f_ids replace the dialog arrays. For example, cid "12" with no eid offers
        // the children stored under "12".
        if (cid != null && eid == null || cid != null && eid != null && cid.equals(eid)) {
            if ((!cid.equals("0") || !"0".equals(eid)) && getChildsType() != null) {
                JSONArray jsonArray = getChildsType();
                typeArray = new String[jsonArray.length()];
                typeIdArray = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    typeArray[i] = object.optString("name");
                    typeIdArray[i] = object.optString("f_id");
                }
                btn_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(1);
                    }
                });
            }
        }
        btn_pic.setOnClickListener(view -> doPickPhotoAction());
        // A missing f_help extra counts as "0". Integer.parseInt throws NumberFormatException for
        // any non-numeric extra, and the same applies to f_cream below.
        if (f_help == null) {
            f_help = "0";
        }
        isHelp = Integer.parseInt(f_help);
        if (isHelp == 1) {
            btn_help.setBackgroundResource(R.drawable.posting_option_btn);
        }
        // Each tap flips isHelp between 0 and 1 and swaps the drawable to match, so the background
        // always shows the value that will be sent.
        btn_help.setOnClickListener(v -> {
            if (isHelp == 0) {
                btn_help.setBackgroundResource(R.drawable.posting_option_btn);
                isHelp = 1;
            } else {
                btn_help.setBackgroundResource(R.drawable.posting_option_btn_2);
                isHelp = 0;
            }
        });

        if (f_cream == null) f_cream = "0";
        isSJ = Integer.parseInt(f_cream);
        // Works like the help toggle but for isSJ, using the second pair of drawables.
        btn_sj.setOnClickListener(view -> {
            if (isSJ == 0) {
                btn_sj.setBackgroundResource(R.drawable.posting_option_btn2);
                isSJ = 1;
            } else {
                btn_sj.setBackgroundResource(R.drawable.posting_option_btn2_2);
                isSJ = 0;
            }
        });

        // Checks run in this order. A category is required when typeArray exists but eid is still
        // null, or when the type button is visible with an empty label. A title is required for a
        // new topic (no draftid, no aid). Content must be non-empty and free of emoji. Only then
        // does uploadImg start the upload-then-post chain.
        button_go_send.setOnClickListener(view -> {
            if (typeArray != null && eid == null) {
                Utils.showMessageToast(thisActivity, "请选择所属栏目");
            } else {
                if (btn_type.getVisibility() == View.VISIBLE && btn_type.getText().toString().length() == 0) {
                    Utils.showMessageToast(thisActivity, "请选择所属栏目");
                } else {
                    if (draftid == null && aid == null && editText_title.getText().length() == 0) {
                        Utils.showMessageToast(thisActivity, "请输入标题");
                    } else {
                        if (editText_context.getText().length() == 0) {
                            Utils.showMessageToast(thisActivity, "请输入帖子内容");
                        } else {
                            if (Utils.containsEmoji(editText_context.getText().toString())) {
                                Utils.showMessageToast(thisActivity, "论坛不支持Emoji表情，请删除Emoji表情");
                                return;
                            }
                            uploadImg();
                        }
                    }
                }
            }
        });
        // The TimerTask runs on the Timer thread, so it only posts a message to handler. The first
        // save happens after 5 s, then one every 5 s until the timer is cancelled.
        task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        timer.schedule(task, 5000, 5000);
        // A stored value of "clean" or "none" wipes the saved draft before it is read, so the
        // restore below finds nothing; savecallback writes "noclean" to keep it. After the wipe
        // the flag is rewritten as "clean".
        DataSave save = MusicApplication.INSTANCE.getDataSave();
        String cleantext = save.Load_String("cleantextdata");
        if (cleantext.equals("clean") || cleantext.equals("none")) {
            save.ClearJson("bbspost");
            save.CleanData("bbspost");
            save.Save_String("clean", "cleantextdata");
        }
        // A surviving snapshot adds its album paths to arrAlbum and fills both text fields. The
        // text restored here can later be overwritten by GetDragtTask.
        JSONObject sobj = save.LoadObjectJson("bbspost");

        if (sobj != null) {
            JSONArray sarray = sobj.optJSONArray("mImgs");
            if (arrAlbum == null) {
                arrAlbum = new ArrayList<>();
            }
            for (int i = 0; i < sarray.length(); i++) {
                arrAlbum.add(sarray.optString(i));
            }

            editText_title.setText(sobj.optString("title"));
            editText_context.setText(sobj.optString("context"));
        }
        // Guarantees both lists exist so that returnPhoto and onActivityResult can use their sizes
        // without further null checks.
        if (arrAlbum == null) {
            arrAlbum = new ArrayList<>();
        }
        if (arrCamera == null) {
            arrCamera = new ArrayList<>();
        }
        // The launcher's observer resumes after the system permission prompt. When permission is
        // granted it opens the source saved in type by doPickPhotoAction; otherwise it shows a
        // toast and nothing opens.
        requestPermissionLauncher = new RequestPermissionLauncher(this);
        requestPermissionLauncher.observe(this, result -> {
                    // 回调函数，在里面检查权限处理结果
                    if (result == RequestPermissionLauncher.PermissionResult.GRANTED) {
                        selectPicture(type);
                    } else {
                        Toast.makeText(thisActivity, "缺少权限，无法正常运行", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(this, "缺少相机和相册的使用权限", Toast.LENGTH_SHORT).show();
    }

    ChoiceOnClickListener choiceListener;

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(int id) {
        // Only id 1 builds a dialog: a single-choice list over typeArray with row 0 preselected.
        // The Activity keeps managed dialogs by id, so this runs on the first showDialog(1) and
        // the same dialog is shown after that. Any other id returns null.
        Dialog dialog = null;
        switch (id) {
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("选择栏目");
                choiceListener = new ChoiceOnClickListener();
                builder.setSingleChoiceItems(typeArray, 0, choiceListener);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // If the user confirms without tapping a row, which is still 0, matching
                        // the preselected first row. The label goes to the type button and the id
                        // at the same index goes to eid.
                        int selectItor = choiceListener.getWhich();
                        String type = typeArray[selectItor];
                        btn_type.setText(type);
                        eid = typeIdArray[selectItor];
                    }
                });
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    /**
     * Offers two choices whose indexes match selectPicture: 0 for the camera and 1 for the
     * gallery. The index is stored in type before the permission check so the launcher callback
     * can reopen the same source after the user grants access.
     */
    private void doPickPhotoAction() {
        ArrayAdapter<String> adapter;
        String[] cameraMenu = new String[]{"拍照", "从相册中选择"};
        adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, cameraMenu);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("选择照片");
        builder.setSingleChoiceItems(adapter, -1, (dialog, type) -> {
            dialog.dismiss();
            this.type = type;
            if (PermissionsUtil.checkPermissions(this, Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                selectPicture(type);
            } else {
                //没有权限
                requestPermissionLauncher.launch("发帖需要拍照和存储权限,否则会无法正常运行",
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });

        builder.setNegativeButton("返回", (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Both sources deliver their result to onResult on this activity. Compressed copies go to a
     * "tmp" folder under the app file path, and images load with Glide. The camera captures images
     * only, while the gallery lists all media types; any other type value opens nothing.
     */
    private void selectPicture(int type) {
        switch (type) {
            case 0:
                //拍照
                PictureSelector.create(this)
                        .openCamera(PictureMimeType.ofImage())
                        .isAndroidQTransform(true)
                        .isCompress(true)
                        .compressSavePath(FileUtils.getAppFilePath(thisActivity) + File.separator + "tmp")
                        .imageEngine(GlideEngine.createGlideEngine())
                        .forResult(this);
                break;
            case 1:
                //从相册中选择
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofAll())
                        .isAndroidQTransform(true)
                        .isCompress(true)
                        .compressSavePath(FileUtils.getAppFilePath(thisActivity) + File.separator + "tmp")
                        .imageEngine(GlideEngine.createGlideEngine())
                        .forResult(this);
                break;
        }

    }

    //拍照方法
    public void doTakePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            String p = Utils.getAppFilePath(thisActivity);
            File fp = new File(p);
            if (!fp.exists()) {
                fp.mkdirs();
            }
            if (Build.VERSION.SDK_INT >= 22) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                photoUrl = Utils.getAppFilePath(thisActivity) + System.currentTimeMillis() + ".jpg";

                File photoFile = new File(photoUrl);
                Uri photoURI = FileProvider.getUriForFile(thisActivity,
                        "cn.taldabex.music.fileprovider",
                        photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                photoUrl = p + System.currentTimeMillis() + ".jpg";
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoUrl)));
            }
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,
                    "照片没有发现",
                    Toast.LENGTH_LONG).show();
        }
    }

    public void doPickPhotoFromGallery() {
        Intent intent = new Intent();
        intent.putExtra("class", "BBSPostingActivity");
        thisActivity.startActivity(intent);
    }

    /**
     * A non-null list replaces arrAlbum, and null keeps it as is. mIds is reset so attachment ids
     * from an earlier upload are not reused. The badge shows the album plus camera count, for
     * example 2 + 1 shows "3", and is hidden at 0.
     */
    public void returnPhoto(List<String> arrPhoto) {
        if (arrPhoto != null)
            arrAlbum = arrPhoto;
        mIds = new ArrayList<String>();

        int i = arrAlbum.size() + arrCamera.size();
        if (i != 0) {
            textView_num.setVisibility(View.VISIBLE);
            textView_num.setText(i + "");
        } else {
            textView_num.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results return early, so photoUrl is added only after a successful
        // capture.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case CAMERA_WITH_DATA:
                // The new camera path is appended, then returnPhoto(null) refreshes the badge
                // without touching arrAlbum.
                mIds = new ArrayList<String>();
                if (arrCamera == null)
                    arrCamera = new ArrayList<String>();
                arrCamera.add(photoUrl);
                returnPhoto(null);
                break;
            default:
                break;
        }
    }

    /**
     * Queries all external images sorted by DATE_MODIFIED descending and returns the DATA path of
     * the first row, the most recently modified image, or an empty string when there are none.
     */
    public String getRealFilePath() {
        String uriString = "";

        String order = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                order);
        if (cursor.moveToNext()) {
            uriString = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));
        }
        cursor.close();
        return uriString;
    }

    // 根据URI获取文件绝对路径
    @SuppressWarnings("deprecation")
    public String getPath(Uri uri) {
        // managedQuery ties the cursor to the activity lifecycle. The method reads the DATA column
        // of the first row for the given Uri.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    public Bitmap getBitmap(String pathString) {
        Bitmap bitmap = null;
        BitmapFactory.Options options;
        options = new android.graphics.BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the size into outWidth and outHeight
        // without allocating pixels.
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(pathString, options);
        int height = options.outHeight;
        int width = options.outWidth;
        // Wide images are decoded at a reduced sample size. The height is multiplied by width/800
        // before the call: 1600x1200 gives dw 2.0, so calculateInSampleSize receives 800 and 2400,
        // and the second decode then loads real pixels.
        if (width > 800) {
            double dw = width / 800.0;
            height = (int) (height * dw);
            options.inSampleSize = Utils.calculateInSampleSize(options, 800,
                    height);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(pathString, options);
        }

        return bitmap;
    }

    private void uploadImg() {
        // With no picked images the post goes out directly. Otherwise old ids are cleared and
        // UploadTask receives the paths; it starts FTTask only if every image uploads.
        if (mImgs.isEmpty()) {
            FTTask ftTask = new FTTask();
            ftTask.execute();
        } else {
            mIds.clear();
            UploadTask upTask = new UploadTask();
            upTask.execute(mImgs.toArray(new String[0]));
        }
    }


    public void disTypeSelect() {

        // Hides the soft keyboard so it does not cover the inline picker that becomes visible
        // below.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }
        final LinearLayout select_type_layout = thisActivity.findViewById(R.id.select_type_layout);
        select_type_layout.setVisibility(View.VISIBLE);
        final WheelView type = findViewById(R.id.type1);
        DataSave save = DataSave.getDataSave();
        // Reads the stored "top" object, whose values carry name and f_id, and the "childs"
        // object, whose arrays are keyed by the same top-level keys. Row i of the top wheel
        // therefore lines up with childs[i].
        final JSONObject topJsonObject = save.LoadObjectJson("top");
        final JSONArray topJsonArray = new JSONArray();
        final JSONObject childJsonObject = save.LoadObjectJson("childs");
        // Copies the key order into an array so a wheel index maps back to a key for lookups in
        // both stored objects.
        for (Iterator<String> iterator = topJsonObject.keys(); iterator.hasNext(); ) {
            topJsonArray.put(iterator.next());
        }
        final String[] tops = new String[topJsonArray.length()];
        final String[][] childs = new String[topJsonArray.length()][];

        // top
        for (int i = 0; i < topJsonArray.length(); i++) {
            JSONObject obj1 = null;
            try {
                obj1 = topJsonObject.getJSONObject("" + topJsonArray.opt(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                tops[i] = obj1.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // childs
        for (int i = 0; i < topJsonArray.length(); i++) {
            JSONArray childjson = null;
            try {
                childjson = childJsonObject.getJSONArray("" + topJsonArray.opt(i));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Builds one array of child names per top key; childs[i][j] is child j of top entry i.
            String[] childsArray = new String[childjson.length()];

            // childs0
            for (int j = 0; j < childjson.length(); j++) {
                JSONObject obj2 = null;
                try {
                    obj2 = childjson.getJSONObject(j);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    childsArray[j] = obj2.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            childs[i] = childsArray;
        }
        type.setVisibleItems(5);
        type.setAdapter(new ArrayWheelAdapter<>(tops));
        final WheelView type_child = (WheelView) findViewById(R.id.type2);
        type_child.setVisibleItems(5);
        // A new top selection swaps the child wheel's items, resets it to row 0 and records the
        // new index and label. typeTid is read from that top entry's f_id.
        type.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                type_child.setAdapter(new ArrayWheelAdapter<>(childs[newValue]));
                type_child.setCurrentItem(0);
                tName = tops[newValue];
                tInt = newValue;
                cName = childs[tInt][0];
                JSONObject a = null;
                try {
                    a = topJsonObject.getJSONObject("" + topJsonArray.opt(tInt));
                    typeTid = a.getInt("f_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Opened from the publish button, the picker starts on top row 0 and child row 5 and sets
        // typeTid and typeCid from those entries. This needs at least six children under the first
        // top key.
        if (isFromBBSPublishBt) {
            type.setCurrentItem(0);
            type_child.setAdapter(new ArrayWheelAdapter<>(childs[0]));
            type_child.setCurrentItem(5);
            tName = tops[0];
            tInt = 0;

            cName = childs[0][0];
            JSONObject a = null;
            try {
                a = topJsonObject.getJSONObject("" + topJsonArray.opt(tInt));
                typeTid = a.getInt("f_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            cName = childs[tInt][5];
            JSONArray childjson = null;
            try {
                childjson = childJsonObject.getJSONArray("" + topJsonArray.opt(tInt));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            JSONObject b = null;
            try {
                b = childjson.getJSONObject(5);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                typeCid = b.getInt("f_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {


            // In every other case the top wheel starts on row 2.
            type.setCurrentItem(2);
        }
        // Moving the child wheel sets cName and typeCid from child newValue of the top category at
        // tInt.
        type_child.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                cName = childs[tInt][newValue];
                JSONArray childjson = null;
                try {
                    childjson = childJsonObject.getJSONArray("" + topJsonArray.opt(tInt));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                JSONObject a = null;
                try {
                    a = childjson.getJSONObject(newValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    typeCid = a.getInt("f_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        Button button = thisActivity.findViewById(R.id.type_ok);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Zero ids fall back to the first top entry and that entry's first child. For
                // example, typeTid 3 with typeCid 0 keeps top 3 and takes the first child's f_id.
                // Both ids are then written to cid and eid as strings, which the send check and
                // FTTask use.
                select_type_layout.setVisibility(View.GONE);
                if (typeTid == 0) {
                    tName = tops[0];
                    tInt = 0;
                    cName = childs[tInt][0];
                    JSONObject a = null;
                    try {
                        a = topJsonObject.getJSONObject("" + topJsonArray.opt(tInt));
                        typeTid = a.getInt("f_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (typeCid == 0) {
                    cName = childs[tInt][0];
                    JSONArray childjson = null;
                    try {
                        childjson = childJsonObject.getJSONArray("" + topJsonArray.opt(tInt));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    JSONObject b = null;
                    try {
                        b = childjson.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        typeCid = b.getInt("f_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                cid = typeTid + "";
                eid = typeCid + "";
                btn_type.setText(cName);
            }
        });
    }

    public void selectTypeAuto() {
        // Empty ids become "0", and a "0" in either leaves the label untouched. Otherwise the
        // child under key cid whose f_id equals eid supplies the label. When nothing matches, the
        // label is set to the empty string.
        String name = "";
        if (cid.equals("")) {
            cid = "0";
        }
        if (eid.equals("")) {
            eid = "0";
        }
        if (cid.equals("0") || eid.equals("0")) {
        } else {
            DataSave save = DataSave.getDataSave();
            JSONObject jsonObject = save.LoadObjectJson("childs");
            JSONArray array = jsonObject.optJSONArray(cid);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj.optString("f_id").equals(eid)) {
                    name += obj.optString("name");
                    break;
                }
            }
            btn_type.setText(name);
        }
    }

    public JSONArray getChildsType() {
        // Returns the child array stored under the current cid in "childs", or null when no such
        // key exists.
        DataSave save = DataSave.getDataSave();
        JSONObject jsonObject = save.LoadObjectJson("childs");
        return jsonObject.optJSONArray(cid);
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        // Returns null instead of the publicWidgets built in onLoader.
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops further autosave ticks once the screen is destroyed.
        super.onDestroy();
        if (timer != null) timer.cancel();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_bbs_posting;
    }

    @Override
    public TopWidget getTopWidget() {
        return null;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void cancelcallback() {
        // Dismisses the prompt and stays on the screen with the text unchanged.
        threeBtnView.hide();
    }

    @Override
    public void savecallback() {
        // Marks the local draft "noclean" so the next onLoader keeps and restores it, then sends a
        // server draft. DraftTask closes the screen only when the server reports error 0.
        threeBtnView.hide();
        DataSave data = DataSave.getDataSave();
        data.Save_String("noclean", "cleantextdata");
        DraftTask draftTask = new DraftTask();
        draftTask.execute("");
    }

    @Override
    public void surecallback() {
        // Discards the local draft and marks it "clean" so nothing is restored next time, then
        // closes the screen without saving to the server.
        threeBtnView.hide();
        DataSave save = MusicApplication.INSTANCE.getDataSave();
        save.CleanData("bbspost");
        save.ClearJson("bbspost");
        save.Save_String("clean", "cleantextdata");
        finish();
    }

    @Override
    public void onBackPressed() {

        // In reply mode the local draft is always discarded before the usual prompt-or-finish
        // logic, so reply text is not restored on a later visit.
        if (aid != null && aid.length() != 0) {
            DataSave save = DataSave.getDataSave();
            save.ClearJson("bbspost");
            save.CleanData("bbspost");
            save.Save_String("clean", "cleantextdata");
        }
        // Uses the same rule as the on-screen back button: any text shows the three-button prompt,
        // and none finishes at once.
        if (editText_context.getText().length() != 0 || editText_title.getText().length() != 0) {
            if (threeBtnView == null) {
                threeBtnView = new ThreeBtnView(thisActivity, null, null, null);
                threeBtnView.setListener(BBSPostingActivity.this);
            } else threeBtnView.show();
        } else {
            thisActivity.finish();
        }
    }

    @Override
    public void onResult(List<LocalMedia> result) {
        // Each result replaces the selection and clears old attachment ids. On Android Q and above
        // the sandbox copy made by isAndroidQTransform is used; below that, the media's own path.
        // The badge becomes visible, and its count changes only when the list is non-empty.
        mImgs.clear();
        mIds.clear();
        for (LocalMedia media : result) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mImgs.add(media.getAndroidQToPath());
            } else {
                mImgs.add(media.getPath());
            }
        }
        textView_num.setVisibility(View.VISIBLE);
        if (!mImgs.isEmpty()){
            textView_num.setText(String.valueOf(mImgs.size()));
        }

    }


    /**
     * Records the last tapped row for dialog id 1; which starts at 0 to match the preselected row.
     */
    public class ChoiceOnClickListener implements DialogInterface.OnClickListener {
        public int which = 0;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            this.which = which;
        }

        public int getWhich() {
            return which;
        }
    }

    /**
     * 发帖
     **/
    public class FTTask extends AsyncTask<String, Void, String> {
        private AppProgressDialog waitdialog;
        private JSONObject jsonObject;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitdialog = Utils.showWait(thisActivity);

        }

        @Override
        protected String doInBackground(String... params) {
            Transceiver ts = new Transceiver();
            FormBody.Builder formEncodingBuilder = ts.getFormBodyBuilder();
            try {

                String content;
                DataSave save = DataSave.getDataSave();
                formEncodingBuilder.add("userid", save.Load_String("uid"));
                formEncodingBuilder.add("sid", save.Load_String("sid"));
                formEncodingBuilder.add("code", save.Load_String("code"));
                formEncodingBuilder.add("btime", save.Load_String("btime"));
                formEncodingBuilder.add("from", "2");
                content = editText_context.getText().toString();
                if (mIds != null)
                    for (int i = 0; i < mIds.size(); i++)
                        content += " \r\n [attachimg]" + mIds.get(i) + "[/attachimg]";

                // Either id means a reply: it goes to "reply" with topicid from aid, and yid adds
                // "pid". Without them the form becomes a "CreateTopic" request carrying category,
                // endid, title, help and cream, plus draftid and fmdetailid when present.
                if (aid != null || yid != null) {
                    if (yid == null) {
                        formEncodingBuilder.add("from", "2");
                        formEncodingBuilder.add("topicid", aid);
                        formEncodingBuilder.add("message", content);
                        formEncodingBuilder.add("uname", save.Load_String("uname"));
                        formEncodingBuilder.add("app", "musicbox");
                        jsonObject = ts.getBbsJSONObject("reply", formEncodingBuilder);
                    } else {
                        formEncodingBuilder.add("from", "2");
                        formEncodingBuilder.add("topicid", aid);
                        formEncodingBuilder.add("pid", yid);
                        formEncodingBuilder.add("message", content);
                        formEncodingBuilder.add("uname", save.Load_String("uname"));
                        formEncodingBuilder.add("app", "musicbox");
                        jsonObject = ts.getBbsJSONObject("reply", formEncodingBuilder);
                    }
                } else {
                    formEncodingBuilder.add("from", "2");
                    formEncodingBuilder.add("forumid", "0");
                    formEncodingBuilder.add("category", cid);
                    formEncodingBuilder.add("endid", eid);
                    formEncodingBuilder.add("title", editText_title.getText().toString());
                    formEncodingBuilder.add("message", content);
                    formEncodingBuilder.add("discuz", "0");
                    formEncodingBuilder.add("smilie", "0");
                    formEncodingBuilder.add("mail", "0");
                    formEncodingBuilder.add("sign", "0");
                    formEncodingBuilder.add("attention_add", "0");
                    formEncodingBuilder.add("app", "musicbox");
                    formEncodingBuilder.add("help", isHelp + "");
                    formEncodingBuilder.add("cream", isSJ + "");
                    if (draftid != null)
                        formEncodingBuilder.add("draftid", draftid);
                    if (fmdetailid != null) {
                        formEncodingBuilder.add("fmdetailid", fmdetailid + "");
                    }
                    jsonObject = ts.getBbsJSONObject("CreateTopic", formEncodingBuilder);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The response is kept in the jsonObject field rather than returned; onPostExecute
            // reads it on the UI thread.
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            Utils.hideWait(waitdialog);
            // A null response means the request failed or threw. error 1 shows the server message.
            // error 2 shows it too, with an extra flag outside reply mode. Any other code counts
            // as success.
            if (jsonObject == null) {
                Utils.showMessage(thisActivity, "发帖失败");
                return;
            }
            final int error = jsonObject.optInt("error");
            final int score = jsonObject.optInt("score");
            String msg = jsonObject.optString("msg");
            if (error == 1) {
                Utils.showMessage(thisActivity, msg);
            } else if (error == 2) {
                if (title.getText().toString().equals("回复")) {
                    Utils.showMessage(thisActivity, msg);
                } else {
                    Utils.showMessage(thisActivity, msg, true);
                }
            } else {
                // On success the local draft is wiped and marked "clean" before the dialog, and
                // again when it is dismissed, so the autosave snapshot is not restored later.
                DataSave save = DataSave.getDataSave();
                save.ClearJson("bbspost");
                save.CleanData("bbspost");
                save.Save_String("clean", "cleantextdata");

                // A successful reply refreshes any open topic screens through their static
                // instances and sends a broadcast. A successful new topic refreshes the list
                // screens and sends a different broadcast.
                if (aid != null || yid != null) {
                    if (BBSWebInfoActivity.mActivity != null)
                        BBSWebInfoActivity.mActivity.onRefresh();
                    if (BBSWebInfoHFActivity.mActivity != null)
                        BBSWebInfoHFActivity.mActivity.refresh();
                    Intent refresh = new Intent();
                    refresh.setAction("cn.taldabex.musicbox.BBS.BBSPostingActivity.replyPostSuccess");
                    thisActivity.sendBroadcast(refresh);
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity).setMessage("回复成功").setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        DataSave save = DataSave.getDataSave();
                                        save.ClearJson("bbspost");
                                        save.CleanData("bbspost");
                                        save.Save_String("clean", "cleantextdata");
                                        thisActivity.finish();
                                        dialog.cancel();
                                        // Points awarded by the server are shown in a toast after
                                        // the dialog is dismissed, and only when score is
                                        // positive.
                                        if (score > 0) {
                                            Utils.customToast(getApplicationContext(), R.drawable.toast_common_hong, "积分+" + score, Toast.LENGTH_SHORT);
                                        }
                                    }
                                });
                        builder.show();
                    } catch (Exception e) {
                    }
                } else {
                    if (BBSListProductActivity.mActivity != null)
                        BBSListProductActivity.mActivity.refresh();
                    if (BBSListContentActivity.thisActivity != null)
                        BBSListContentActivity.thisActivity.refresh();

                    Intent refresh = new Intent();
                    refresh.setAction("cn.taldabex.musicbox.BBS.BBSPostingActivity.PublishPostSuccess");
                    thisActivity.sendBroadcast(refresh);
                    new AlertDialog.Builder(thisActivity).setMessage("发帖成功").setNegativeButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    DataSave save = DataSave.getDataSave();
                                    save.ClearJson("bbspost");
                                    save.CleanData("bbspost");
                                    save.Save_String("clean", "cleantextdata");
                                    thisActivity.finish();
                                    dialog.cancel();
                                    if (score > 0) {
                                        Utils.customToast(getApplicationContext(), R.drawable.toast_common_hong, "积分+" + score, Toast.LENGTH_SHORT);
                                    }
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * 上传图片
     **/
    public class UploadTask extends AsyncTask<String, Void, String> {
        private AppProgressDialog waitdialog;
        private Transceiver transceiver;
        private int upSize;
        private int upPage = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitdialog = Utils.showWait(thisActivity);
            transceiver = new Transceiver();
        }

        @Override
        protected String doInBackground(String... params) {
            // Uploads run on the background thread; the list of collected ids is checked
            // afterwards in onPostExecute.
            upSize = params.length;
            upImg(params);
            return null;
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            waitdialog.dismiss();
            // Posting continues only when every image produced an id. For example, with 3 images
            // where the second fails, mIds holds 1 id, 1 != 3, and a retry message appears
            // instead.
            if (mIds.size() == upSize) {
                FTTask ftTask = new FTTask();
                ftTask.execute();
            } else {
                Utils.showMessage(thisActivity, "上传图片失败,请重试");
            }
        }

        /**
         * Uploads one file, records its attach id, then recurses for the next, so the depth equals
         * the number of images. The chain stops at the first null response, error 1 or exception,
         * leaving mIds short.
         */
        private void upImg(String[] params) {
            try {
                if (upPage < upSize) {
                    DataSave save = DataSave.getDataSave();
                    FormBody.Builder formEncodingBuilder = transceiver.getFormBodyBuilder();
                    formEncodingBuilder.add("userid", save.Load_String("uid"));
                    formEncodingBuilder.add("sid", save.Load_String("sid"));
                    formEncodingBuilder.add("code", save.Load_String("code"));
                    formEncodingBuilder.add("btime", save.Load_String("btime"));
                    JSONObject result = transceiver.getBbsJSONObject("UploadAttach", formEncodingBuilder, new File(params[upPage]));
                    if (result != null) {
                        if (result.optInt("error") != 1) {
                            result = result.optJSONObject("attach");
                            String id = result.optString("id");
                            mIds.add(id);
                            upPage++;
                            upImg(params);
                        }
                    }
                }

            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 获取草稿
     **/
    public class GetDragtTask extends AsyncTask<String, Void, String> {
        private AppProgressDialog wait;
        private JSONObject obj;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wait = Utils.showWait(thisActivity);
        }

        /**
         * Requests the draft named by draftid with the session fields; any exception leaves obj
         * null, and onPostExecute then only hides the wait dialog.
         */
        @Override
        protected String doInBackground(String... arg0) {
            Transceiver ts = new Transceiver();
            FormBody.Builder formEncodingBuilder = ts.getFormBodyBuilder();
            try {
                DataSave save = DataSave.getDataSave();
                formEncodingBuilder.add("sid", save.Load_String("sid"));
                formEncodingBuilder.add("code", save.Load_String("code"));
                formEncodingBuilder.add("btime", save.Load_String("btime"));
                formEncodingBuilder.add("userid", save.Load_String("uid"));
                formEncodingBuilder.add("id", draftid);
                obj = ts.getBbsJSONObject("GetDraftById", formEncodingBuilder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.hideWait(wait);
            if (obj == null) return;
            // A non-zero error shows the server message and leaves the fields as they are.
            // Otherwise f_title and f_content from "info" fill the title and content fields.
            int error = obj.optInt("error");
            if (error != 0) {
                Utils.showMessage(thisActivity, obj.optString("msg"), true);
                return;
            }
            JSONObject info = obj.optJSONObject("info");
            drafttitle = info.optString("f_title");
            draftcontent = info.optString("f_content");
            if (drafttitle != null) {
                editText_title.setText(drafttitle);
            }
            if (draftcontent != null) {
                editText_context.setText(draftcontent);
            }
        }
    }

    /**
     * 保存草稿
     **/
    public class DraftTask extends AsyncTask<String, Void, String> {
        private AppProgressDialog waitdialog;
        private JSONObject draftjsonObject;
        private DataSave dataSave;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        protected String doInBackground(String... arg0) {
            Transceiver transceiver = new Transceiver();
            FormBody.Builder formEncodingBuilder = transceiver.getFormBodyBuilder();
            try {
                dataSave = DataSave.getDataSave();
                formEncodingBuilder.add("userid", dataSave.Load_String("uid"));
                formEncodingBuilder.add("sid", dataSave.Load_String("sid"));
                formEncodingBuilder.add("code", dataSave.Load_String("code"));
                formEncodingBuilder.add("btime", dataSave.Load_String("btime"));
                formEncodingBuilder.add("help", isHelp + "");
                formEncodingBuilder.add("cream", isSJ + "");
                String message = editText_context.getText().toString();
                String subject = editText_title.getText().toString();
                if (cid != null) {
                    formEncodingBuilder.add("category", cid);
                }
                if (eid != null) {
                    formEncodingBuilder.add("endid", eid);
                }
                if (message == null) message = "";
                if (subject == null) subject = "";
                if (mIds != null)
                    for (int i = 0; i < mIds.size(); i++)
                        message += " \r\n [attachimg]" + mIds.get(i) + "[/attachimg]";
                formEncodingBuilder.add("title", subject);
                formEncodingBuilder.add("message", message);
                if (draftid != null)
                    formEncodingBuilder.add("draftid", draftid);
                draftjsonObject = transceiver.getBbsJSONObject("CreateDraft", formEncodingBuilder);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            Utils.hideWait(waitdialog);
            // A null response does nothing, so the screen stays open. error 0 finishes the
            // activity, and error 1 shows the server message.
            if (draftjsonObject == null) return;
            int error = draftjsonObject.optInt("error");
            if (error == 0) {
                finish();
            }
            String msg = draftjsonObject.optString("msg");
            if (error == 1) {
                Utils.showMessage(thisActivity, msg);
            }
        }
    }

    /**
     * Badge counting the selected images; returnPhoto and onResult update it.
     */
    private TextView textView_num;
}
