/*
 * Lets the user write a new forum topic, a reply to a topic or a reply to a reply, attach camera
 * or album images, pick a category, and send everything as multipart requests through ApiClient,
 * or save it as a server draft when leaving. The mode comes from intent extras: a non-empty "aid"
 * or "yid" hides the title and category controls, and PublishPostTask picks CreateTopic or reply
 * from the same ids. A Timer posts to the handler every five seconds, and the handler snapshots
 * title, content and album paths under the "bbspost" preference key. onLoader restores that
 * snapshot, and the discard and success paths wipe it. On submit, PublishPostTask's onPreExecute
 * starts one UploadImageTask per image, and each successful upload adds its attachment id to the
 * shared attachmentIds list, which the post request turns into [attachimg] tags. Categories come
 * from the "cateStr" extra, from cached "childs" JSON for a given "cid", or from a two-wheel
 * picker over cached "top" and "childs" JSON.
 */
package cn.taldabex.music.BBS;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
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

import app.data.cache.local.prefs.PrefsStore;

import cn.taldabex.customview.ExitDialog;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.BitmapUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.PhotoAlbum.imageloader.PhotoAlbumActivity;
import cn.taldabex.framework.library.widget.PhotoAlbum.imageloader.PhotoCeActivity;
import cn.taldabex.framework.library.widget.Wheel.ArrayWheelAdapter;
import cn.taldabex.framework.library.widget.Wheel.OnWheelChangedListener;
import cn.taldabex.framework.library.widget.Wheel.WheelView;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class BBSPostingActivity extends BasicActivity implements ExitDialog.ExitDialogListener, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    /**
     * Static handle to the running composer, assigned in onLoader.
     */
    public static BBSPostingActivity currentInstance;
    private String creamFlag;
    /**
     * Parallel to categoryIds: entry i is the label shown in dialog 1, and categoryIds[i] is the
     * id it selects. Filled from the "cateStr" JSON or from the cached children of categoryId;
     * while it is non-null, submit refuses to post until subCategoryId is set.
     */
    private String[] categoryNames;
    private String[] categoryIds;
    /**
     * Parsed "cateStr" extra. It stays null when the extra is absent, empty or not valid JSON, and
     * a null value makes the category button open the wheel picker instead of dialog 1.
     */
    private JSONObject categoryOptions;
    private Button categoryButton;
    /**
     * 0 or 1. It starts from the "f_help" extra, flips on each helpButton tap and is sent as the
     * "help" field by both PublishPostTask and SaveDraftTask.
     */
    private int helpState;
    private String helpFlag;
    private Button helpButton;
    private Button creamButton;
    /**
     * From the "aid" extra; non-null turns the screen into a reply, and the value is sent as
     * "topicid".
     */
    private String topicId;
    /**
     * Position of the left wheel in the picker. It indexes both subCategoryNames and
     * topCategoryKeys, so the right wheel's listener resolves children of this top category.
     */
    private int selectedCategoryIndex;
    private String selectedSubCategoryName;
    private EditText titleEdit;
    private String selectedCategoryName;
    /**
     * From the "yid" extra; non-null selects the reply-to-reply branch, which sends it as "pid"
     * next to topicId.
     */
    private String postId;
    /**
     * Same 0/1 toggle as helpState, seeded from "f_cream" and sent as "cream".
     */
    private int creamState;
    /**
     * "f_id" of the chosen top category in the wheel picker. 0 means nothing is chosen yet, and
     * the confirm button then falls back to the first top category.
     */
    private int selectedCategoryId;
    private EditText contentEdit;
    private Activity activity;
    /**
     * "f_id" of the chosen child category. 0 again means unset and makes confirm fall back to the
     * first child.
     */
    private int selectedSubCategoryId;
    private TimerTask autoSaveTask;
    /**
     * Album image paths, restored from the snapshot or replaced through refreshImages. Only this
     * list goes into the autosave snapshot.
     */
    private List<String> imagePaths;
    /**
     * Camera shots added by onActivityResult. They are counted and uploaded like album images but
     * are not part of the snapshot.
     */
    private List<String> pendingImagePaths;
    /**
     * Server attachment ids, filled by UploadImageTask from background threads. onActivityResult,
     * refreshImages and PublishPostTask.onPreExecute each swap in a new list, dropping ids
     * gathered before.
     */
    private List<String> attachmentIds;
    /**
     * Target file of the pending camera capture. It is kept in the instance state so
     * onActivityResult still knows it if the activity is recreated while the camera app is in
     * front.
     */
    private String photoPath;
    private String subCategoryId;
    private String categoryId;
    /**
     * From "is_form_bbs_publish_bt", default false; true makes the wheel picker preselect the
     * first top category and its sixth child.
     */
    private Boolean fromPublishButton;
    private ImageView photoAlbumButton;
    private ImageView submitView;
    private String categoryJsonText;
    private TextView imageCountView;
    /**
     * From "draftid". When set, LoadDraftTask fills the fields, the title check on submit is
     * skipped, and the id is sent with CreateTopic and CreateDraft.
     */
    private String draftId;
    private String draftTitle;
    private String draftContent;
    private RelativeLayout toolbarLayout;
    private TextView titleView;
    /**
     * From "fmdetailid"; sent with CreateTopic only when non-null.
     */
    private String forumDetailId;
    /**
     * Built lazily on the first back or close press with text present. Its callbacks land in
     * onDiscard, onSaveDraft and onCancelExit.
     */
    private ExitDialog exitDialog;

    /**
     * Runs autoSaveTask on its own thread and is cancelled in onDestroy, so no snapshot message is
     * sent after the activity goes away.
     */
    private final Timer autoSaveTimer = new Timer();
    
    /**
     * Created on the main thread with the no-argument constructor, so it is bound to the main
     * looper. The timer thread only sends messages here, and the EditText reads happen on the UI
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //保存草稿
            JSONObject json = new JSONObject();
            // Any message triggers a save, whatever its what value. The snapshot looks like
            // {"mImgs":[paths],"title":...,"context":...} and overwrites the previous one; a
            // JSONException skips the write and leaves the older snapshot in place.
            try {
				JSONArray arr = new JSONArray();
				if (imagePaths != null) {
					for (int i = 0; i < imagePaths.size(); i ++) {
						arr.put(imagePaths.get(i));
					}
				}
				// These key names must match the ones read back in onLoader: "mImgs", "title" and
				// "context".
				json.put("mImgs", arr);
				json.put("title", titleEdit.getText().toString());    				
				json.put("context", contentEdit.getText().toString());
				MusicApplication.getInstance().getPrefs(activity).putJson(json, "bbspost");
			} catch (JSONException e) {}
            super.handleMessage(msg);
        }

    };

    public BBSPostingActivity() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // photoPath is the only extra value written here.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Fills photoPath only when nothing has set it yet, so a path assigned after recreation is
        // not overwritten.
        if (photoPath == null) photoPath = savedInstanceState.getString("photoPath");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // A cancelled or failed capture returns here, and photoPath is not added to any list.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // 3023 is the request code used by takePhoto.
            case 3023:
                //拍照
                attachmentIds=new ArrayList<String>();
                if(pendingImagePaths==null)pendingImagePaths=new ArrayList<String>();
                pendingImagePaths.add(photoPath);
                // Passing null keeps imagePaths and only refreshes the count badge, which now
                // includes the new shot.
                this.refreshImages(null);
                break;
        }

    }


    @Override
    public void onBackPressed() {
    	// In reply mode the snapshot is wiped first, whatever happens next, so reply text is not
    	// restored into a later composer.
    	if(topicId != null && topicId.length() != 0){
	    	//清空历史记录
	        PrefsStore app = new PrefsStore(activity);
	    	app.clear("bbspost");
	        app.remove("bbspost");
	        app.putString("clean","cleantextdata");
    	}
        // Any text in title or content routes through the exit dialog. On the first press the
        // dialog is constructed and this activity is registered as its listener; later presses
        // call showDialog on the same instance.
        if(contentEdit.getText().length() != 0 || titleEdit.getText().length() != 0) {
        	if(this.exitDialog == null){
            	this.exitDialog = new ExitDialog(this.activity,null,null,null);
            	this.exitDialog.setListener(BBSPostingActivity.this);
            }
            else this.exitDialog.showDialog();
        }
        // Runs only when both boxes are empty; otherwise the exit dialog decides.
        else activity.finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Legacy managed dialog: showDialog(1) calls this once and later shows the same Dialog, so
        // the item list is fixed from categoryNames as they were on first creation. Other ids
        // return null.
        Dialog dialog = null;

        if (id == 1) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);

            builder.setTitle("选择栏目");
            // The listener starts at index 0, which is also the initially checked item, so
            // confirming without tapping selects the first entry. For example, names
            // ["Pop","Rock"] give button text "Pop" and subCategoryId categoryIds[0].
            final CategoryChoiceListener categoryListener = new CategoryChoiceListener();
            builder.setSingleChoiceItems(categoryNames, categoryListener.getSelectedIndex(), categoryListener);
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            int id = categoryListener.getSelectedIndex();
                            String category = categoryNames[id];
                            categoryButton.setText(category);
                            // Only subCategoryId changes; categoryId keeps the value from the
                            // intent or from an earlier wheel-picker confirm.
                            subCategoryId = categoryIds[id];
                        }
                    }
            );

            dialog = builder.create();
        }

        return dialog;
    }

    @Override
    public void onDestroy(){
    	super.onDestroy();
    	if(PhotoAlbumActivity.mActivity!=null){
    		PhotoAlbumActivity.mSelectedImage.clear();
    	}
    	// After cancel the timer thread stops, and no further autosave messages are sent.
    	if (autoSaveTimer != null) autoSaveTimer.cancel();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_bbs_posting;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }
    @Override
    public void onLoadMore() {

    }
    /**
     * Override of BasicActivity's hook. It binds views, reads extras, sets the mode and category
     * source, attaches the button handlers, starts autosave, and finally restores the snapshot and
     * makes both image lists non-null. Later listener assignments on categoryButton replace
     * earlier ones, so the order of the blocks below decides which click behaviour wins.
     */
    @Override
    public void onLoader() {
        activity = this;
        currentInstance = this;
        titleEdit = (EditText) activity.findViewById(R.id.bbs_posting_title);
        contentEdit = (EditText) activity.findViewById(R.id.bbs_posting_content);
        titleView = (TextView) activity.findViewById(R.id.title);
        categoryButton = (Button) activity.findViewById(R.id.bbs_posting_category);
        helpButton = (Button) activity.findViewById(R.id.bbs_posting_help);
        creamButton = (Button) activity.findViewById(R.id.bbs_posting_cream);
        photoAlbumButton = (ImageView) activity.findViewById(R.id.bbs_posting_photo_album);
        submitView = (ImageView) activity.findViewById(R.id.submit);

        imageCountView = (TextView) activity.findViewById(R.id.bbs_posting_image_count);
        toolbarLayout = (RelativeLayout) activity.findViewById(R.id.toolbar_layout);
        // Absent extras come back as null, and the mode checks below and in PublishPostTask depend
        // on that null.
        topicId = getIntent().getStringExtra("aid");
        postId = getIntent().getStringExtra("yid");
        subCategoryId = getIntent().getStringExtra("eid");
        categoryId = getIntent().getStringExtra("cid");
        categoryJsonText = getIntent().getStringExtra("cateStr");
        draftId = getIntent().getStringExtra("draftid");
        helpFlag = getIntent().getStringExtra("f_help");
        forumDetailId = getIntent().getStringExtra("fmdetailid");
        getIntent().getStringExtra("topid");
        creamFlag = getIntent().getStringExtra("f_cream");
        getIntent().getStringExtra("f_id");
        fromPublishButton = getIntent().getBooleanExtra("is_form_bbs_publish_bt", false);
        // The draft arrives asynchronously. Its onPostExecute runs after this method returns, so
        // its title and content replace whatever the snapshot restore at the end of this method
        // put into the fields.
        if (draftId != null)
        	new LoadDraftTask().execute("");


        new PublicWidgets(this);

        final ImageView close = (ImageView)  activity.findViewById(R.id.close);

        // Same rule as onBackPressed, without the reply-mode wipe: empty title and content close
        // at once, otherwise the exit dialog is created or shown.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (contentEdit.getText().length() == 0 && titleEdit.getText().length() == 0) {
                    activity.finish();
                } else {
                	if(exitDialog == null){
                    	exitDialog = new ExitDialog(activity,null,null,null);
                    	exitDialog.setListener(BBSPostingActivity.this);
                    }
                    else exitDialog.showDialog();
                }
            }

        });

        //回复
        if (postId != null && postId.length() != 0) {
            helpButton.setVisibility(View.GONE);
            creamButton.setVisibility(View.GONE);
            titleView.setText("回复");
            titleEdit.setVisibility(View.GONE);
            categoryButton.setVisibility(View.GONE);

        }
        // A plain reply gets the same layout. These checks require non-empty strings, while
        // PublishPostTask only tests for null.
        if (topicId != null && topicId.length() != 0) {
        	helpButton.setVisibility(View.GONE);
            creamButton.setVisibility(View.GONE);
            titleView.setText("回复");
            titleEdit.setVisibility(View.GONE);
            categoryButton.setVisibility(View.GONE);
        }

        categoryOptions = null;
        // A parse failure is swallowed and leaves categoryOptions null, which behaves like an
        // absent extra.
        if (categoryJsonText != null && categoryJsonText.length() != 0) {
            try {
                categoryOptions = new JSONObject(categoryJsonText);
            } catch (JSONException e) {

            }
        }


        if (categoryOptions != null && categoryOptions.length()  != 0) {

            // This runs after the reply-mode hiding above, so a non-empty "cateStr" shows the
            // category button again even when replying.
            categoryButton.setVisibility(View.VISIBLE);

            // Every value under a key is expected to be an object with "f_description" and "f_id".
            // For example, {"k":{"f_description":"News","f_id":"12"}} yields categoryNames
            // ["News"] and categoryIds ["12"].
            Iterator<String> categoryKeyIterator = categoryOptions.keys();

            ArrayList<String> categoryTitleList = new ArrayList<String>();
            ArrayList<String> categoryIdList = new ArrayList<String>();

            //应该是一个循环，否则仅会读到一项
            while (categoryKeyIterator.hasNext()) {
                String currentKey = categoryKeyIterator.next();
                JSONObject currentJSON = categoryOptions.optJSONObject(currentKey);
                categoryTitleList.add(currentJSON.optString("f_description"));
                categoryIdList.add(currentJSON.optString("f_id"));
            }
            // The two arrays get equal length, keeping names and ids aligned by index for dialog
            // 1.
            categoryNames = new String[categoryTitleList.size()];
            categoryIds = new String[categoryIdList.size()];

            for (int i=0; i < categoryTitleList.size(); i++) {
            	categoryNames[i] = categoryTitleList.get(i);
            	categoryIds[i] = categoryIdList.get(i);
            }

        }

        // The formatting toolbar is visible only while the content box has focus.
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)toolbarLayout.setVisibility(View.VISIBLE);
				else toolbarLayout.setVisibility(View.GONE);
			}
        	
        });
        
        // Default click handler; the blocks below can replace it with a no-op or with dialog 1.
        categoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (categoryOptions == null) {
                    showCategoryPicker();
                } else {
                    showDialog(1);
                }

            }

        });

        // Both ids are given and non-empty: the child name is shown and the button is made inert,
        // so the category cannot be changed.
        if (subCategoryId != null && categoryId != null) {
            if (subCategoryId.length() != 0 && categoryId.length() != 0) {
                //从传参里发现分类已经有了
                showSelectedCategoryName();
                categoryButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                    }

                });
            }
        }

        // Taken when "cid" is given and "eid" is either absent or equal to it. For example, cid
        // "7" with no eid lists the cached children of "7" in dialog 1, and submit stays blocked
        // until one is picked. With eid "7" as well, this block replaces the inert listener set
        // just above. Both ids "0", or no cached children, skip it.
        if ((categoryId != null && subCategoryId == null) || (categoryId != null && subCategoryId != null && categoryId.equals(subCategoryId))) {
        	if(!(categoryId.equals("0") && "0".equals(subCategoryId)) && getChildCategories() != null){
            JSONArray categoryChilds = getChildCategories();
            categoryNames = new String[categoryChilds.length()];
            categoryIds = new String[categoryChilds.length()];
            for (int i = 0; i < categoryChilds.length(); i++) {
                JSONObject subCate = categoryChilds.optJSONObject(i);
                categoryNames[i] = subCate.optString("name");
                categoryIds[i] = subCate.optString("f_id");
            }

            categoryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    showDialog(1);

                }

            });
        }
        }

        //获取相册
        photoAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera and storage permissions are both required before the source dialog opens.
                // Otherwise they are requested with code 1, and the answer comes back through
                // onRequestPermissionsResult.
                String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
				if(EasyPermissions.hasPermissions(activity, perms)){
		            showPhotoSourceDialog();
				} else {
					// Do not have permissions, request them now
					EasyPermissions.requestPermissions(activity, "需要获取您的相册、照相使用权限",
							1, perms);
				}
            }
        });

        // An absent "f_help" counts as "0"; any other value must be integer text, or parseInt
        // throws. The marked background is applied only for 1.
        if (helpFlag == null) helpFlag = "0";
        helpState = Integer.parseInt(helpFlag);

        if (helpState == 1) {
            helpButton.setBackgroundResource(R.drawable.editor_toolbar_button_mark);
        }
        helpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (helpState == 0) {
                    helpButton.setBackgroundResource(R.drawable.editor_toolbar_button_mark);
                    helpState = 1;
                } else {
                    helpButton.setBackgroundResource(R.drawable.editor_toolbar_button_unmark);
                    helpState = 0;

                }
            }
        });

        // Same defaulting and parsing as for "f_help".
        if (creamFlag == null) creamFlag = "0";
        creamState = Integer.parseInt(creamFlag);
        creamButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (creamState == 0) {
                    creamButton.setBackgroundResource(R.drawable.cream_cancel);
                    creamState = 1;
                } else {
                    creamButton.setBackgroundResource(R.drawable.cream);
                    creamState = 0;
                }
            }
        });

        // Checks run in order and stop at the first failure: a category list without a chosen id,
        // a visible category button with no text, a new topic without draft and without title,
        // empty content, then any emoji in the content.
        submitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (categoryNames != null && subCategoryId == null) {
                    AppUtils.showTip(activity, "请选择所属栏目");
                    return;
                }
                if (categoryButton.getVisibility() == View.VISIBLE && categoryButton.getText().toString().length() == 0) {
                    AppUtils.showTip(activity, "请选择所属栏目");
                    return;
                }

                // The title is required only for a new topic; a draft id or a topic id skips this
                // check.
                if (draftId == null && topicId == null && titleEdit.getText().length() == 0) {
                    AppUtils.showTip(activity, "请输入标题");
                    return;
                }

                if (contentEdit.getText().length() == 0) {
                    AppUtils.showTip(activity, "请输入帖子内容");
                    return;
                }

                if (AppUtils.containsEmoji(contentEdit.getText().toString())) {
                    AppUtils.showTip(activity, "论坛不支持Emoji表情，请删除Emoji表情");
                    return;
                }

                // Images are not uploaded yet; PublishPostTask starts the uploads in its
                // onPreExecute.
                new PublishPostTask().execute("");


            }
        });
		
		// Runs on the Timer thread and only posts a message; the handler does the view reads and
		// the write.
		autoSaveTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}

		};
		// First run after 5000 ms, then fixed-delay: each later run is timed 5000 ms from the
		// previous run's actual start.
		autoSaveTimer.schedule(autoSaveTask, 5000, 5000);
		
		PrefsStore app = MusicApplication.getInstance().getPrefs(activity);
		String cleanData = app.getString("cleantextdata");
        // A marker of "clean" or "none" discards the snapshot before the restore below, so nothing
        // is restored. Any other marker, such as the "noclean" written by onSaveDraft, lets the
        // snapshot load.
        if(cleanData.equals("clean") || cleanData.equals("none")){
	        //清空历史记录
	    	app.clear("bbspost");
	        app.remove("bbspost");
	        app.putString("clean", "cleantextdata");
        }
		// Snapshots written by the handler always carry "mImgs", which the loop below reads
		// without a null check. The restored title and content can later be replaced by
		// LoadDraftTask.
		JSONObject historyJson = app.getJson("bbspost");
		if(historyJson != null){
			JSONArray imgs = historyJson.optJSONArray("mImgs");
			if(imagePaths == null) imagePaths = new ArrayList<String>();
			for(int i = 0;i < imgs.length();i ++){
				imagePaths.add(imgs.optString(i));
			}
			titleEdit.setText(historyJson.optString("title"));
			contentEdit.setText(historyJson.optString("context"));			
		}
		// Both lists must be non-null from here on, since refreshImages reads their sizes without
		// checks.
		if(imagePaths == null) imagePaths = new ArrayList<String>();
		if(pendingImagePaths == null)pendingImagePaths = new ArrayList<String>();
    }

    @Override
    public TopWidget getTopWidget() {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions receives the result and calls this activity back as its
        // PermissionCallbacks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onRefresh() {

    }

    private void showPhotoSourceDialog() {
        // The Theme_Light wrapper styles both the list adapter and the dialog.
        ContextThemeWrapper ctw = new ContextThemeWrapper(activity,
               android.R.style.Theme_Light);
        String[] photoMenu = {"拍照", "从相册中选择"};
        ArrayAdapter<String> photoAdapter = new ArrayAdapter<String>(ctw, android.R.layout.simple_list_item_1, photoMenu);

        AlertDialog.Builder selBuilder = new AlertDialog.Builder(ctw);
        selBuilder.setTitle("选择照片");
        // -1 means no row starts checked. Item 0 opens the camera only when external storage is
        // mounted; item 1 opens the album screen.
        selBuilder.setSingleChoiceItems(photoAdapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                switch (item) {
                    case 0:
                        // Check SDCard
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            takePhoto();
                        } else {
                            AppUtils.showTip(activity, "没有SD卡");
                        }

                        break;
                    case 1:
                        openAlbum();
                        break;
                }
            }
        });
        selBuilder.setNegativeButton("返回",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog selAlert = selBuilder.create();
        selAlert.show();

    }
    
    /**
     * Called only from PublishPostTask.onPreExecute, after attachmentIds has been replaced with a
     * fresh synchronized list.
     */
    private void uploadPendingImages() {

        // Uploads every image, camera shots first; each finished upload appends its attachment id
        // in the background, before the queued post task runs.
        if(pendingImagePaths == null && imagePaths == null) return;

        if (pendingImagePaths != null) {
            for (int i = 0; i < pendingImagePaths.size(); i++) {
                String imagePath = pendingImagePaths.get(i).toString();
                if (imagePath != null)
                	new UploadImageTask().execute(imagePath);
            }
        }

        // Album images restored from the snapshot are in this list too, so they are uploaded again
        // on every submit.
        if (imagePaths != null) {
            for (int i = 0; i < imagePaths.size(); i++) {
                String imagePath = imagePaths.get(i).toString();
                if (imagePath != null)
                	new UploadImageTask().execute(imagePath);
            }
        }


    }

    /**
     * Builds a two-wheel picker from cached JSON: "top" maps keys to objects with "name" and
     * "f_id", and "childs" maps the same keys to arrays of {"name","f_id"}. Each top key needs a
     * child array. The chosen ids reach categoryId and subCategoryId only when the confirm button
     * is tapped.
     */
    public void showCategoryPicker() {
        
        // The keyboard is hidden first so it does not cover the picker layout.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
		    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
		final LinearLayout picker_layout = (LinearLayout) activity
				.findViewById(R.id.picker_layout);
		picker_layout.setVisibility(View.VISIBLE);
		final WheelView wheel1 = (WheelView) findViewById(R.id.slot_1);

        PrefsStore cacheStore = new PrefsStore(this.activity);
        final JSONObject topCategoryJson = cacheStore.getJson("top");
        // Copying the keys into an array gives each top category a fixed position, so wheel index
        // i, topCategoryNames[i], subCategoryNames[i] and the key at i all refer to the same
        // category.
        final JSONArray topCategoryKeys = new JSONArray();

        JSONObject subCategoryJson = cacheStore.getJson("childs");

		Iterator<String> keys = topCategoryJson.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            topCategoryKeys.put(key);
        }

        final String topCategoryNames[] = new String[topCategoryKeys.length()];
        // Ragged array: row i holds the child names of top category i, with each row's length set
        // by that category's child array.
        final String [][] subCategoryNames = new String[topCategoryKeys.length()][];
        
        for(int i = 0;i < topCategoryKeys.length();i ++){
            JSONObject topCategory = null;
            try {
                topCategory = topCategoryJson.getJSONObject(topCategoryKeys.opt(i) + "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                String categoryName = topCategory.getString("name");
                topCategoryNames[i] = categoryName;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for(int i = 0;i < topCategoryKeys.length();i ++){
            JSONArray subCategory = null;
            try {
                subCategory = subCategoryJson.getJSONArray(topCategoryKeys.opt(i) + "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String [] subCategoryName = new String [subCategory.length()];
            for(int j = 0;j < subCategory.length();j ++){
                JSONObject subCategoryObject = null;
                try {
                    subCategoryObject = subCategory.getJSONObject(j);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                try {
                    subCategoryName[j] = subCategoryObject.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            subCategoryNames[i] = subCategoryName;
        }

		wheel1.setVisibleItems(5);
		wheel1.setAdapter(new ArrayWheelAdapter<String>(topCategoryNames));
		


		final WheelView wheelDate = (WheelView) findViewById(R.id.slot_2);
		wheelDate.setVisibleItems(5);
		
		// Changing the top category swaps the right wheel's items, resets it to the first child,
		// records that child's name and updates selectedCategoryId. selectedSubCategoryId is not
		// touched here.
		wheel1.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			    wheelDate.setAdapter(new ArrayWheelAdapter<String>(subCategoryNames[newValue]));
			    wheelDate.setCurrentItem(0);
				selectedCategoryName = topCategoryNames[newValue];
                selectedCategoryIndex = newValue;
                selectedSubCategoryName = subCategoryNames[selectedCategoryIndex][0];
                try {
                    JSONObject topCategory = topCategoryJson.getJSONObject(topCategoryKeys.opt(selectedCategoryIndex) + "");
                    selectedCategoryId = topCategory.getInt("f_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
			}
		});

        // The right wheel's listener is attached only further down, so the selection made here is
        // copied into the fields by hand. childSlotIndex 5 is the sixth child, so the first top
        // category needs at least six children.
        if (fromPublishButton) {
            wheel1.setCurrentItem(0);
            wheelDate.setAdapter(new ArrayWheelAdapter<String>(subCategoryNames[0]));
            int childSlotIndex = 5;
            wheelDate.setCurrentItem(childSlotIndex);
            String categoryName = topCategoryNames[0];
            selectedCategoryIndex = 0;
            selectedSubCategoryName = subCategoryNames[0][0];
            try {
                JSONObject topCategory = topCategoryJson.getJSONObject(topCategoryKeys.opt(selectedCategoryIndex) + "");
                selectedCategoryId = topCategory.getInt("f_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            selectedSubCategoryName = subCategoryNames[selectedCategoryIndex][childSlotIndex];

            JSONArray subCategory = null;
            try {
                subCategory = subCategoryJson.getJSONArray(topCategoryKeys.opt(selectedCategoryIndex) + "");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            JSONObject subCategoryObject = null;
            try {
                subCategoryObject = subCategory.getJSONObject(childSlotIndex);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                selectedSubCategoryId = subCategoryObject.getInt("f_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without the publish-button flag, the left wheel starts at index 2, with its change
            // listener already attached.
            wheel1.setCurrentItem(2);
        }


        // Final alias so the anonymous listener below can capture the child JSON.
        final JSONObject childsJson = subCategoryJson;
        wheelDate.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			    // Reads the child at newValue under the current top category. For example,
			    // selectedCategoryIndex 1 and newValue 3 take the fourth child of the second key
			    // in topCategoryKeys.
			    selectedSubCategoryName = subCategoryNames[selectedCategoryIndex][newValue];
                JSONArray subCategory = null;
                try {
                    subCategory = childsJson.getJSONArray(topCategoryKeys.opt(selectedCategoryIndex) + "");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }


                JSONObject subCategoryObject = null;
                try {
                    subCategoryObject = subCategory.getJSONObject(newValue);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    selectedSubCategoryId = subCategoryObject.getInt("f_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

			}
		});
		Button brandTopicConfirm = (Button) activity
				.findViewById(R.id.TopicButtonConfirm);
		brandTopicConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
		
				 
				picker_layout.setVisibility(View.GONE);
				// 0 serves as "not chosen", so a category whose real "f_id" is 0 is replaced by
				// the first top category.
				if (selectedCategoryId == 0) {
				    selectedCategoryName = topCategoryNames[0];
                    selectedCategoryIndex = 0;
                    selectedSubCategoryName = subCategoryNames[selectedCategoryIndex][0];
                    try {
                        JSONObject topCategory = topCategoryJson.getJSONObject(topCategoryKeys.opt(selectedCategoryIndex) + "");
                        selectedCategoryId = topCategory.getInt("f_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Same fallback for the child: the first child of the selected top category.
                if (selectedSubCategoryId == 0) {
                    selectedSubCategoryName = subCategoryNames[selectedCategoryIndex][0];
                    JSONArray subCategory = null;
                    try {
                        subCategory = childsJson.getJSONArray(topCategoryKeys.opt(selectedCategoryIndex) + "");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    JSONObject subCategoryObject = null;
                    try {
                        subCategoryObject = subCategory.getJSONObject(0);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        selectedSubCategoryId = subCategoryObject.getInt("f_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
			
				// The ints become the string ids that PublishPostTask and SaveDraftTask send as
				// "category" and "endid"; for example, 3 and 31 give "3" and "31".
				categoryId = selectedCategoryId + "";
				subCategoryId = selectedSubCategoryId + "";
				
				// Only the child's name goes on the button, which also satisfies submit's
				// non-empty text check.
				categoryButton.setText(selectedSubCategoryName);
				
			}
		});
        

	}

    /**
     * Started without a request code, so nothing returns through onActivityResult. The "class"
     * extra passes this activity's name to the album screen.
     */
    protected void openAlbum() {
    	 
        Intent intent = new Intent();
        intent.putExtra("class", "BBSPostingActivity");
        intent.setClass(this.activity, PhotoCeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Creates the photo directory if needed, names the file by the current milliseconds and
     * launches the camera with request code 3023. On API 22 and up, the file is exposed as a
     * FileProvider content URI, whose authority must match a provider declared in the manifest;
     * older versions pass a file URI.
     */
    protected void takePhoto() {
        try {
            // Launch camera to take photo
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE", null);
            String photosDirectory = AppUtils.getPhotoDir(this.activity);
            File photosDirectoryObject = new File(photosDirectory);
            if (!photosDirectoryObject.exists()) {
                photosDirectoryObject.mkdirs();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // photoPath is set before the camera starts, so onSaveInstanceState can keep it
                // across recreation.
                photoPath = AppUtils.getPhotoDir(this.activity) + System.currentTimeMillis() + ".jpg";
                File photo = new File(photoPath);
                Uri photoURI = FileProvider.getUriForFile(this.activity, "cn.taldabex.music.fileprovider", photo);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                photoPath = photosDirectory + System.currentTimeMillis() + ".jpg";
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
            }
            startActivityForResult(intent, 3023);
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(this, "照片没有发现", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Returns the cached child array for categoryId, or null when the "childs" object has no array
     * under that key.
     */
    public JSONArray getChildCategories() {
        PrefsStore cacheStore = new PrefsStore(this.activity);
    	JSONObject childsJson = cacheStore.getJson("childs");
    	return childsJson.optJSONArray(categoryId);
    }


    /**
     * Empty ids become "0", and any "0" id leaves the button text untouched. Otherwise the button
     * shows the name of the child under categoryId whose "f_id" text equals subCategoryId: "71"
     * matching {"f_id":71,"name":"Pop"} gives "Pop". With no match, the text becomes empty.
     */
    public void showSelectedCategoryName() {
    	String name = "";
    	if(categoryId.equals("")) categoryId = "0";
    	if(subCategoryId.equals("")) subCategoryId = "0";
    	if(categoryId.equals("0") || subCategoryId.equals("0")) return;
    	PrefsStore cacheStore = new PrefsStore(this.activity);
    	JSONArray childCates = cacheStore.getJson("childs").optJSONArray(categoryId);
    	for(int i =0 ; childCates != null && i < childCates.length(); i ++){
    		JSONObject child = childCates.optJSONObject(i);
    		if(child.optString("f_id").equals(subCategoryId)){
    			
    			name += child.optString("name");
    			break;
    		}
    	}
        categoryButton.setText(name);
    }
    
    
    //监听重写
    @Override
	public void onDiscard() {
		exitDialog.closeDialog();
		PrefsStore app = MusicApplication.getInstance().getPrefs(activity);
		app.remove("bbspost");
		app.clear("bbspost");
		app.putString("clean", "cleantextdata");
		finish();
	}

	@Override
	public void onSaveDraft() {
		exitDialog.closeDialog();
		PrefsStore app = new PrefsStore(activity);
		app.putString("noclean", "cleantextdata");
		SaveDraftTask task = new SaveDraftTask();
		task.execute("");
	}

	@Override
	public void onCancelExit() {
		exitDialog.closeDialog();
	}
    
    /**
     * Uploads one image per instance and adds the returned attachment id to attachmentIds from the
     * background thread.
     */
    private class UploadImageTask extends AsyncTask<String, Integer, String> {
    	JSONObject resultJson;
    	@Override
    	protected String doInBackground(String... params) {
    	    ApiClient client = new ApiClient(activity);
    	    try {
    	        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    	        PrefsStore cacheStore = new PrefsStore(activity);
    	        // The file is decoded and saved again under a new name from AppUtils, and that new
    	        // file is what gets uploaded.
    	        Bitmap bitmap = BitmapUtils.loadBitmap(params[0]);
    	        // An unreadable image sends no request and leaves resultJson null, which
    	        // onPostExecute reports as an upload failure.
    	        if (bitmap != null) {
    	            String imagePath = AppUtils.saveBitmap(AppUtils.newImageFileName(), bitmap, activity);

    	            // Session fields are read from the local prefs; PublishPostTask sends the same
    	            // ones.
    	            reqEntity.addPart("userid",
    	                    new StringBody(cacheStore.getString("uid")));
    	            reqEntity.addPart("sid",
    	                    new StringBody(cacheStore.getString("sid")));
    	            reqEntity.addPart("code",
    	                    new StringBody(cacheStore.getString("code")));
    	            reqEntity.addPart("btime",
    	                    new StringBody(cacheStore.getString("btime")));
    	            reqEntity.addPart("sid",
    	                    new StringBody(cacheStore.getString("sid")));
    	            reqEntity.addPart("Filedata", new FileBody(new File(imagePath)));
    	            resultJson = client.post("UploadAttach", reqEntity);
    	            if (resultJson != null && resultJson.optInt("error") == 0) {
    	                //取得上传后的附件id，并添加到附件列表attachmentIds中
    	                JSONObject attach = resultJson.optJSONObject("attach");
    	                // Appends to whichever list attachmentIds holds at this moment, which
    	                // PublishPostTask.onPreExecute has replaced with a synchronized list.
    	                attachmentIds.add(attach.optString("id"));
    	            }
    	        }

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
    	protected void onCancelled() {
    	    super.onCancelled();
    	}

    	@Override
    	protected void onPreExecute() {

    	}

    	@Override
    	protected void onPostExecute(String bookId) {

    	    // Null covers decode failures, caught exceptions and empty responses. Error 0 needs
    	    // nothing more, and any other code shows the server's "msg".
    	    if (resultJson == null) {
    	        AppUtils.showToast(activity, "上传图片失败");
    	    } else if (resultJson.optInt("error") == 0) {
    	        	// The attachment id was already added in doInBackground.


    	    } else if (resultJson != null) {
    	    	AppUtils.showToast(activity, resultJson.optString("msg"));
    	    }

    	}
    }

    /**
     * Sends the post in one of three forms. Both ids null posts a new topic to "CreateTopic";
     * topicId alone posts a reply; a set postId posts a reply to a reply. Both reply forms go to
     * "reply" with "uname" from prefs.
     */
    private class PublishPostTask extends AsyncTask<String, Integer, String> {

        JSONObject resultJson;

        private LoadingDialog loadingDialog;

        @Override
        protected String doInBackground(String... params) {
            ApiClient client = new ApiClient(activity);

            try {
                PrefsStore cacheStore = new PrefsStore(activity);
                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity.addPart("userid",
                        new StringBody(cacheStore.getString("uid"), Charset.forName("UTF-8")));
                reqEntity.addPart("sid",
                        new StringBody(cacheStore.getString("sid"), Charset.forName("UTF-8")));
                reqEntity.addPart("code",
                        new StringBody(cacheStore.getString("code"), Charset.forName("UTF-8")));
                reqEntity.addPart("btime",
                        new StringBody(cacheStore.getString("btime"), Charset.forName("UTF-8")));
                reqEntity.addPart("from",
                        new StringBody("2", Charset.forName("UTF-8")));
                // Each attachment id adds " \r\n [attachimg]id[/attachimg]" to the message, in the
                // order the uploads added them. For example, "Hi" with ids ["5","9"] becomes "Hi
                // \r\n [attachimg]5[/attachimg] \r\n [attachimg]9[/attachimg]".
                String content = contentEdit.getText().toString();
    	        if(attachmentIds!=null)
                for(int i=0;i<attachmentIds.size();i++)
             	   content+=" \r\n [attachimg]"+attachmentIds.get(i)+"[/attachimg]";
                // Only null counts as absent here, so an empty "aid" or "yid" string still selects
                // a reply branch.
                if (topicId == null && postId == null) {
                    //new post
                    reqEntity.addPart("from",
                            new StringBody("2", Charset.forName("UTF-8")));
                    reqEntity.addPart("forumid",
                            new StringBody("0", Charset.forName("UTF-8")));
                    // categoryId and subCategoryId come from the intent, dialog 1 or the wheel
                    // picker's confirm.
                    reqEntity.addPart("category",
                            new StringBody(categoryId, Charset.forName("UTF-8")));
                    reqEntity.addPart("endid",
                            new StringBody(subCategoryId, Charset.forName("UTF-8")));
                    reqEntity.addPart("title",
                            new StringBody(titleEdit.getText().toString(), Charset.forName("UTF-8")));
                    reqEntity.addPart("message",
                            new StringBody(content, Charset.forName("UTF-8")));
                    reqEntity.addPart("discuz",
                            new StringBody("0", Charset.forName("UTF-8")));
                    reqEntity.addPart("smilie",
                            new StringBody("0", Charset.forName("UTF-8")));
                    reqEntity.addPart("mail",
                            new StringBody("0", Charset.forName("UTF-8")));
                    reqEntity.addPart("sign",
                            new StringBody("0", Charset.forName("UTF-8")));
                    reqEntity.addPart("attention_add",
                            new StringBody("0", Charset.forName("UTF-8")));
                    reqEntity.addPart("app",
                            new StringBody("musicbox", Charset.forName("UTF-8")));
                    reqEntity.addPart("help",
                            new StringBody(helpState + "", Charset.forName("UTF-8")));
                    reqEntity.addPart("cream",
                            new StringBody(creamState + "", Charset.forName("UTF-8")));
                    if (draftId != null) {
                        reqEntity.addPart("draftid",
                                new StringBody(draftId, Charset.forName("UTF-8")));
                    }
                    
    	            if(forumDetailId !=null){
                        reqEntity.addPart("fmdetailid",new StringBody(""+forumDetailId, Charset.forName("UTF-8")));
                    }

                    resultJson = client.post("CreateTopic", reqEntity);
                    
                } else if (postId == null) {
                    //回复帖子
                    reqEntity.addPart("from",
                            new StringBody("2", Charset.forName("UTF-8")));
                    reqEntity.addPart("topicid",
                            new StringBody(topicId, Charset.forName("UTF-8")));
                    reqEntity.addPart("message",
                            new StringBody(content, Charset.forName("UTF-8")));
                    reqEntity.addPart("uname",
                            new StringBody(cacheStore.getString("uname"), Charset.forName("UTF-8")));
                    reqEntity.addPart("app",
                            new StringBody("musicbox", Charset.forName("UTF-8")));
                    resultJson = client.post("reply", reqEntity);
                } else {
                    //回复回复
                    reqEntity.addPart("from",
                            new StringBody("2", Charset.forName("UTF-8")));
                    //必须理解：此处要补一个topicid
                    reqEntity.addPart("topicid",
                            new StringBody(topicId, Charset.forName("UTF-8")));
                    reqEntity.addPart("pid",
                            new StringBody(postId, Charset.forName("UTF-8")));
                    reqEntity.addPart("message",
                            new StringBody(content, Charset.forName("UTF-8")));
                    reqEntity.addPart("uname",
                            new StringBody(cacheStore.getString("uname"), Charset.forName("UTF-8")));
                    reqEntity.addPart("app",
                            new StringBody("musicbox", Charset.forName("UTF-8")));
                    resultJson = client.post("reply", reqEntity);
                }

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
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // The dialog handle is kept on the task so onPostExecute can dismiss it.
            this.loadingDialog = AppUtils.showLoading(activity);

            // Must be a synchronized list because UploadImageTask adds to it from background
            // threads. execute() runs this method on the UI thread before queuing the post task
            // itself. With AsyncTask's default serial executor, the uploads started below are
            // therefore queued ahead of it and finish before doInBackground builds the message.
            attachmentIds = Collections.synchronizedList(new ArrayList<String>());
            //上传图片
            uploadPendingImages();
        }

        @Override
        protected void onPostExecute(String bookId) {
            AppUtils.dismissLoading(activity, this.loadingDialog);

            if (resultJson == null) {
                AppUtils.showToast(activity, "发帖失败");
                return;
            }
            // Any code other than 1 and 2, including an absent "error", takes the success path
            // below. "score" defaults to 0, and only a positive score shows the gold toast.
            int resultCode = resultJson.optInt("error");
            final int score = resultJson.optInt("score");
            String message = resultJson.optString("msg");
            if (resultCode == 1) {
                AppUtils.showToast(activity, message);
            } else if (resultCode == 2) {
            	// Reply mode is recognised by the header text set in onLoader: replies get a
            	// toast, new topics a blocking alert.
            	if(titleView.getText().toString().equals("回复"))
            		AppUtils.showToast(activity, message);
            else AppUtils.showAlert(activity, message, true);
            } else {
            	//清空历史记录
                PrefsStore app = new PrefsStore(BBSPostingActivity.this.activity);
            	// The snapshot is wiped right away, and again when the success dialog is
            	// confirmed.
            	app.clear("bbspost");
                app.remove("bbspost");
                app.putString("clean","cleantextdata");
               if(topicId == null && postId == null){
                   // Open list screens are refreshed through their static instances, each only
                   // when non-null.
                   final BBSListProductActivity listProduct = BBSListProductActivity.instance;
                   if (listProduct != null) listProduct.refreshData();
                   
                   BBSListContentActivity contentActivity = BBSListContentActivity.instance;
                   if(contentActivity != null)contentActivity.reload();
                   
                   Intent intent1 = new Intent();
               	   intent1.setAction("cn.taldabex.musicbox.BBS.BBSPostingActivity.PublishPostSuccess");
                   // A sticky broadcast, so a receiver registered after this point still gets the
                   // last success intent.
                   activity.sendStickyBroadcast(intent1);            	               	
               	
                   new AlertDialog.Builder(activity)
                   .setMessage("发帖成功")
                   .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int arg1) {
                           //清空历史记录
                           PrefsStore app = new PrefsStore(activity);
                           app.clear("bbspost");
                           app.remove("bbspost");
                           app.putString("clean","cleantextdata");
                           // The activity finishes before the toast, so the toast uses the
                           // application context.
                           activity.finish();

                           dialog.cancel();

                           if (score > 0) AppUtils.showIconToast(getApplicationContext(), R.drawable.gold, ("积分+" + score), android.widget.Toast.LENGTH_SHORT);
                       }

                   }).show();
               } else {
                   //回复成功，刷新页面
                   if(BBSWebInfoActivity.instance != null)BBSWebInfoActivity.instance.onRefresh();
                   // Reply success refreshes the open detail screens, each only when its static
                   // instance is set.
                   if(BBSWebInfoHFActivity.instance != null)BBSWebInfoHFActivity.instance.reload();


                   Intent intent1 = new Intent();
                   intent1.setAction("cn.taldabex.musicbox.BBS.BBSPostingActivity.replyPostSuccess");
                   activity.sendStickyBroadcast(intent1);

                   // Any exception while building or showing the dialog is swallowed, leaving the
                   // activity open without the confirmation.
                   try {
                       new AlertDialog.Builder(activity)

                           .setMessage("回复成功")
                           .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int arg1) {
                                   //清空历史记录
                                   PrefsStore app = new PrefsStore(activity);
                               	   app.clear("bbspost");
                                   app.remove("bbspost");
                                   app.putString("clean","cleantextdata");
                                   activity.finish();
                                   dialog.cancel();
                                   if (score > 0) AppUtils.showIconToast(getApplicationContext(), R.drawable.gold,  ("积分+" + score), android.widget.Toast.LENGTH_SHORT);
                               }
                           }).show();
                   } catch (Exception e) {

                   }
               }
            }
        }

        private PublishPostTask() {
        }

    }
    
    /**
     * Saves the current text as a server draft through "CreateDraft". Unlike PublishPostTask, it
     * starts no uploads.
     */
    private class SaveDraftTask extends AsyncTask<String, Integer, String> {

        JSONObject resultJson;
        PrefsStore dataCache;
        private LoadingDialog loadingDialog;
        @Override
        protected String doInBackground(String... params) {

            ApiClient client = new ApiClient(activity);

            try {

                dataCache = new PrefsStore(activity);

                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                reqEntity.addPart("userid",
                        new StringBody(dataCache.getString("uid"), Charset.forName("UTF-8")));
                reqEntity.addPart("sid",
                        new StringBody(dataCache.getString("sid"), Charset.forName("UTF-8")));
                reqEntity.addPart("code",
                        new StringBody(dataCache.getString("code"), Charset.forName("UTF-8")));
                reqEntity.addPart("btime",
                        new StringBody(dataCache.getString("btime"), Charset.forName("UTF-8")));

                // help and cream are sent with every draft, whatever the mode.
                reqEntity.addPart("help",
                        new StringBody(helpState + "", Charset.forName("UTF-8")));
                reqEntity.addPart("cream",
                        new StringBody(creamState + "", Charset.forName("UTF-8")));

                String contentText = contentEdit.getText().toString();
                String titleText = titleEdit.getText().toString();

                // Category ids are optional here, unlike in CreateTopic.
                if (categoryId != null) {
                    reqEntity.addPart("category",
                            new StringBody(categoryId, Charset.forName("UTF-8")));
                }
                if (subCategoryId != null) {
                    reqEntity.addPart("endid",
                            new StringBody(subCategoryId, Charset.forName("UTF-8")));
                }

                // The attachment tags appended next use only ids already in attachmentIds. Nothing
                // is uploaded here, and onActivityResult and refreshImages reset the list, so only
                // ids left by an earlier publish attempt are included.
                if (contentText == null) contentText = "";
                if (titleText == null) titleText = "";
                
                //处理图片
                if(attachmentIds!=null)
                for(int i=0;i<attachmentIds.size();i++)
                contentText+=" \r\n [attachimg]"+attachmentIds.get(i)+"[/attachimg]";

                reqEntity.addPart("title",
                        new StringBody(titleText, Charset.forName("UTF-8")));
                reqEntity.addPart("message",
                        new StringBody(contentText, Charset.forName("UTF-8")));
                if (draftId != null) {
                    reqEntity.addPart("draftid",
                            new StringBody(draftId, Charset.forName("UTF-8")));
                }
                resultJson = client.post("CreateDraft", reqEntity);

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
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            this.loadingDialog = AppUtils.showLoading(activity);
        }

        @Override
        protected void onPostExecute(String bookId) {

            AppUtils.dismissLoading(activity, this.loadingDialog);

            // No response leaves the activity open with no message.
            if (resultJson == null) return;

            int resultCode = resultJson.optInt("error");
            // Error 0 finishes without wiping the snapshot; onSaveDraft's "noclean" marker lets
            // the next composer restore it.
            if (resultCode == 0) {
                finish();
            }

            String message = resultJson.optString("msg");

            // Code 1 shows the server message; other codes show nothing.
            if (resultCode == 1) {
                AppUtils.showToast(activity, message);
            }

        }

    }
    
    /**
     * Fetches the draft named by draftId through "GetDraftById" and puts its "f_title" and
     * "f_content" into the fields.
     */
    private class LoadDraftTask extends AsyncTask<String, Integer, String> {
        private JSONObject draftJson;
        private LoadingDialog loadingDialog;

        @Override
        protected String doInBackground(String... params) {

            ApiClient client = new ApiClient(activity);

            try {

                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                PrefsStore cacheStore = new PrefsStore(activity);
                reqEntity.addPart("sid",
                        new StringBody(cacheStore.getString("sid"), Charset.forName("UTF-8")));
                reqEntity.addPart("code",
                        new StringBody(cacheStore.getString("code"), Charset.forName("UTF-8")));
                reqEntity.addPart("btime",
                        new StringBody(cacheStore.getString("btime"), Charset.forName("UTF-8")));
                reqEntity.addPart("userid",
                        new StringBody(cacheStore.getString("uid"), Charset.forName("UTF-8")));
                reqEntity.addPart("id",
                        new StringBody(draftId, Charset.forName("UTF-8")));

                draftJson = client.post("GetDraftById", reqEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            this.loadingDialog = AppUtils.showLoading(activity);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            AppUtils.dismissLoading(activity, this.loadingDialog);

            // Null leaves the fields as they are, including any snapshot restored in onLoader.
            if (draftJson == null) return;


            if (draftJson.optInt("error") != 0) {

                AppUtils.showAlert(activity, draftJson.optString("msg"), true);
                return;
            }

            // An error-0 response is expected to carry an "info" object.
            JSONObject info = draftJson.optJSONObject("info");

            draftTitle = info.optString("f_title");
            draftContent = info.optString("f_content");

            // optString returns "" rather than null for an absent key, so these checks always
            // pass, and the fields are overwritten even with empty text.
            if (draftTitle != null) titleEdit.setText(draftTitle);
            if (draftContent != null) contentEdit.setText(draftContent);

        }
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }
    
    // 权限相关
 	// EasyPermissions回调
 	@Override
 	public void a(int requestCode, @NonNull List<String> perms) {
 		// Shows a short toast saying the camera and album permissions are lacking; requestCode and
 		// perms are not read.
 		Toast.makeText(this, "缺少相机和相册的使用权限", Toast.LENGTH_SHORT).show();
 	}
 	@Override
 	public void b(int requestCode, @NonNull List<String> perms) {
 	}
 	
 	/**
 	 * Replaces imagePaths with the given list object when non-null, drops collected attachment ids
 	 * and shows the combined count of album and camera images. For example, 2 album paths and 1
 	 * camera shot show "3", and a total of 0 hides the badge. Both lists must be non-null, which
 	 * onLoader ensures.
 	 */
 	public void refreshImages(List<String> paths){
    	if(paths!=null)imagePaths=paths;       
    	attachmentIds =new ArrayList<String>();
    	if(imagePaths.size()+pendingImagePaths.size()!=0){
    		imageCountView.setVisibility(View.VISIBLE);
    		imageCountView.setText((imagePaths.size()+pendingImagePaths.size())+"");
    	}
        else imageCountView.setVisibility(View.GONE);
    	
    }
    /**
     * Remembers the last row tapped in dialog 1 so the positive button can read it.
     */
    private class CategoryChoiceListener implements DialogInterface.OnClickListener {
       
		/**
		 * Starts at 0, which is both the initially checked row and the fallback when the user
		 * confirms without tapping.
		 */
		private int selectedIndex = 0;
        public CategoryChoiceListener() {

        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // For single-choice items, the second argument is the tapped row's position.
            selectedIndex = whichButton;
        }

    } 

}
