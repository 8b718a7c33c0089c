/*
 * Fluent builder for one HTTP request. with() creates a fresh instance, post or get sets the URL
 * and the method flag, the parameter methods fill one form builder, and async, execute or
 * executeFile sends the request through the OkHttpUtil singleton. async sends only when the flag
 * is POST, so a get() instance makes no request there. execute and executeFile always post the
 * form, whatever the flag says. async adds the province, city, OS and channel fields itself, so
 * calling addPublicParams first adds each of them twice.
 */
package cn.taldabex.music.ui.old.framework.library.net;

import androidx.annotation.NonNull;

import cn.taldabex.music.http.LoadObserver;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.utils.Util;

import com.nanxihang.httplibrary.http.exception.ApiException;

import java.io.File;
import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONObject;

public class HttpUtil {


    private static final int POST_TYPE = 0x11;

    private static final int GET_TYPE = 0x111;

    private String mUrl;

    private File uploadFile;

    private FormBody.Builder formBodyBuilder = new FormBody.Builder();

    private int mType = GET_TYPE;

    private final OkHttpUtil mOkHttpUtil = OkHttpUtil.getOkHttpUtil();

    private HttpUtil(){

    }

    public static HttpUtil with(){
        return new HttpUtil();
    }


    public HttpUtil post(String url) {
        mType = POST_TYPE;
        mUrl = url;
        return this;
    }

    public HttpUtil get(String url) {
        mType = GET_TYPE;
        mUrl = url;
        return this;

    }

    public HttpUtil addParam(String name, String data) {
        formBodyBuilder.add(name, data);
        return this;
    }

    /**
     * Replaces the current builder, which discards fields added earlier. Later addParam calls go
     * into the builder passed in.
     */
    public HttpUtil setParam(@NonNull FormBody.Builder builder) {
        formBodyBuilder = builder;
        return this;
    }

    /**
     * Province and city are read from saved ints, nOS is always "0" and Channel comes from the
     * app's channel value.
     */
    public HttpUtil addPublicParams() {
        DataSave dataSave = DataSave.getDataSave();
        int province = dataSave.Load_Int("province");
        int city = dataSave.Load_Int("city");
        formBodyBuilder.add("nPro", String.valueOf(province));
        formBodyBuilder.add("nCity", String.valueOf(city));
        formBodyBuilder.add("nOS", "0");
        formBodyBuilder.add("Channel", Util.getChannel());
        return this;
    }

    public HttpUtil uploadFile(File file) {
        uploadFile = file;
        return this;
    }

    public void async(final NetListener<JSONObject> callBack) {
        if (mType == POST_TYPE) {
            DataSave dataSave = DataSave.getDataSave();
            int province = dataSave.Load_Int("province");
            int city = dataSave.Load_Int("city");
            formBodyBuilder.add("nPro", String.valueOf(province));
            formBodyBuilder.add("nCity", String.valueOf(city));
            formBodyBuilder.add("nOS", "0");
            formBodyBuilder.add("Channel", Util.getChannel());
            // The success value is cast to JSONObject, so any other type throws
            // ClassCastException. Both callbacks are skipped when callBack is null.
            mOkHttpUtil.post(mUrl, formBodyBuilder.build(), new LoadObserver() {
                @Override
                public void onNetSuccess(Object o) {
                    JSONObject jsonObject = (JSONObject) o;
                    if(callBack!=null)
                    callBack.onNetSuccess(jsonObject);
                }

                @Override
                public void onNetError(ApiException e) {
                    if(callBack!=null)
                    callBack.onNetError(e);
                }
            });
        }
    }

    public String execute() throws IOException {
        return mOkHttpUtil.postExecute(mUrl,formBodyBuilder.build());
    }

    public String executeFile() throws IOException {
        // Posts the same form as execute, together with whatever file uploadFile() last set.
        return mOkHttpUtil.postExecute(mUrl,formBodyBuilder.build(),uploadFile);
    }


}
