/*
 * Downloads an APK with the system DownloadManager, installs it when the download succeeds, then
 * reports the app id to the server. Requests arrive as cn.taldabex.music broadcasts on the
 * DownReveiver registered in onCreate. msg DOWNLOAD carries an id that DownAppTask resolves
 * through AppGetById into a URL, file name and picture URL; msg UPDATE carries the URL and name
 * directly. Both paths end in initData, which enqueues the download and keeps its id.
 * CompleteReceiver matches the completion broadcast to that id, launches the installer and sends
 * AppSetDownById. The URL and file name are static fields shared by these steps, so a new request
 * overwrites those of a pending one.
 */
package cn.taldabex.music.ui.old.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.content.FileProvider;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.DownloadManagerPro;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import java.io.File;
import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DownAppService extends Service
{
    private DownAppService mService = this;
    private CompleteReceiver completeReceiver;
    private DownReveiver downReveiver;
    /**
     * Public download directory, used both as the enqueue destination and when rebuilding the path
     * for install.
     */
    public static String DOWNLOAD_FOLDER_NAME = Environment.DIRECTORY_DOWNLOADS;
    public static String APK_URL = "";
    public static String DOWNLOAD_FILE_NAME = "";
    public static String DOWNLOAD_PICURL = "";
    public static String KEY_NAME_DOWNLOAD_ID = "downloadId";
    /**
     * Id returned by enqueue; CompleteReceiver ignores completions for any other id. It stays 0
     * until a download is queued.
     */
    private long downloadId = 0;
    private DownloadManagerPro downloadManagerPro;
    private DownloadManager downloadManager;
    private DataSave dataSave;
    private String appID;

    @Override
    public void onCreate()
    {
        super.onCreate();

        regReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Unregisters any previous completion receiver before registering a new one, so at most one is
     * registered and onDestroy has just that one to remove.
     */
    public void init(String id)
    {
        appID = id;
        if (completeReceiver != null)
            unregisterReceiver(completeReceiver);
        completeReceiver = new CompleteReceiver();
        registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        initDownData(appID);
    }

    public void initDownData(String id)
    {
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadManagerPro = new DownloadManagerPro(downloadManager);
        dataSave = DataSave.getDataSave();
        initResouce(id);
    }

    private void initResouce(String id)
    {
        appID = id;
        new DownAppTask().execute("");
    }

    public void init2(String url, String name)
    {
        // For an UPDATE request, appID holds the URL, so the later AppSetDownById report sends the
        // URL.
        appID = url;
        if (completeReceiver != null)
            unregisterReceiver(completeReceiver);
        completeReceiver = new CompleteReceiver();
        registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        initDownData2(appID, name);
    }

    public void initDownData2(String url, String name)
    {
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadManagerPro = new DownloadManagerPro(downloadManager);
        dataSave = DataSave.getDataSave();
        APK_URL = url;
        DOWNLOAD_FILE_NAME = name;
        DOWNLOAD_PICURL = "";
        Utils.showMessageToast(mService, DOWNLOAD_FILE_NAME + "开始下载");
        initData();
    }

    private void sendAppID()
    {
        new SendAppIdTask().execute("");
    }

    public class DownAppTask extends AsyncTask<String, Void, Void>
    {
        public JSONObject urlJsonobject;

        @Override
        protected Void doInBackground(String... params)
        {
            Transceiver transceiver = new Transceiver();
            FormBody.Builder formBodyBuilder = transceiver.getFormBodyBuilder();
            try
            {
                // appID is read when the task runs, so a request made before it starts changes
                // which id is looked up.
                formBodyBuilder.add("id", appID);
                dataSave.Save_String(appID, " appId");
                urlJsonobject = transceiver.getBbsJSONObject("AppGetById", formBodyBuilder);
            } catch (JSONException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // A null object means the request threw or returned nothing; the user sees an error
            // toast and no download starts.
            if (urlJsonobject == null)
            {
                Utils.showMessageToast(mService, "app地址获取出错");
                return;
            }
            // A response with no info, a non-zero error or an unreadable error falls through to
            // the error toast below. Once error is 0, the method returns even if reading the info
            // fields fails.
            if (urlJsonobject.opt("info") != null)
                try
                {
                    if (urlJsonobject.getInt("error") == 0)
                    {

                        /*处理json数据*/
                        try
                        {
                            JSONObject infoJsonObject = urlJsonobject.getJSONObject("info");
                            APK_URL = infoJsonObject.getString("downurl");
                            // The server name gets .apk appended, so Foo becomes Foo.apk, which is
                            // also the file name install looks for.
                            DOWNLOAD_FILE_NAME = infoJsonObject.getString("name") + ".apk";
                            DOWNLOAD_PICURL = infoJsonObject.getString("picurl");
                            Utils.showMessageToast(mService, DOWNLOAD_FILE_NAME + "开始下载");
                            initData();
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        return;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            Utils.showMessageToast(mService, "app地址获取出错");
        }
    }

    public class SendAppIdTask extends AsyncTask<String, Void, Void>
    {

        @Override
        protected Void doInBackground(String... params)
        {
            Transceiver transceiver = new Transceiver();
            try
            {
                transceiver.SendJson("AppSetDownById", appID);
            } catch (JSONException | IOException e)
            {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (completeReceiver != null)
            unregisterReceiver(completeReceiver);
        if (downReveiver != null)
            unregisterReceiver(downReveiver);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    private void initData()
    {

        //要下载的文件夹
        File f = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
        // Creates the public download directory if it is missing, since the destination below sits
        // inside it.
        if (!f.exists() || !f.isDirectory())
        {
            f.mkdirs();
            //初始化文件夹
        }
        //要下载的文件Uri
        Uri uri = Uri.parse(APK_URL);

        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME, DOWNLOAD_FILE_NAME);  //设置下载下来的文件名
        request.setTitle(DOWNLOAD_FILE_NAME);
        request.setDescription(DOWNLOAD_FILE_NAME);
        request.setVisibleInDownloadsUi(true);
        request.setMimeType("application/cn.ibabyzonedownload.file");

        //start download
        downloadId = downloadManager.enqueue(request);

        if (downloadManager == null)
            Utils.showMessageToast(mService, "更新失败，请到应用市场更新");
    }

    /**
     * Opens the system installer for the APK at path through the app's FileProvider and grants the
     * installer read access to the content URI. Returns false without starting anything when the
     * file is missing, empty or not a regular file.
     */
    public static boolean install(Context context, String path)
    {
        //select .apk
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        if (file.length() <= 0 || !file.exists() || !file.isFile())
        {
            return false;
        }
        intent.setDataAndType(FileProvider.getUriForFile(context, "cn.taldabex.music.fileprovider", file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        return true;
    }

    public class CompleteReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A completion for any other download, or -1 when the extra is absent, is ignored.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId)
                return; //不是本次下载的广播
            if (downloadManagerPro.getStatusById(downloadId) != DownloadManager.STATUS_SUCCESSFUL)
                return; //下载完成了，并且下载状态是成功了，这才是完成！而不是失败了
            //安装app
            install(context, Utils.getRootFilePath(MusicService.mService) + File.separator + DOWNLOAD_FOLDER_NAME + File.separator + DOWNLOAD_FILE_NAME);
            sendAppID();
        }
    }

    public class DownReveiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Expects a msg extra. DOWNLOAD reads id, UPDATE reads url and name, and other values
            // on the same shared action, such as PLAY or NEXT, are ignored.
            String msg = intent.getExtras().getString("msg");
            if (msg.equals("DOWNLOAD"))
            {
                init(intent.getExtras().getString("id"));
                Utils.showMessageToast(mService, "正在准备下载文件");

            } else if (msg.equals("UPDATE"))
            {
                init2(intent.getExtras().getString("url"), intent.getExtras().getString("name"));
                Utils.showMessageToast(mService, "正在准备下载文件");
            }
        }
    }

    public void regReceiver()
    {
        downReveiver = new DownReveiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.taldabex.music");
        // Registered as not exported so other apps cannot deliver to it; it stays registered until
        // onDestroy.
        registerReceiver(downReveiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
