/*
 * Holds one shared OkHttpClient behind a lazily created singleton and sends form POSTs with it.
 * post enqueues the call and delivers the parsed JSON answer to an RxJava Observer on the Android
 * main thread. Each postExecute blocks the caller and returns the raw body text. The upload
 * variant builds its multipart body with the private mapToFormBody.
 */
package cn.taldabex.music.ui.old.framework.library.net;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtil {
  private static OkHttpUtil INSTANCE;
  
  /**
   * Connect and read each time out after 30 seconds. The resulting IOException reaches onFailure
   * in post, or is thrown from postExecute.
   */
  public final OkHttpClient okHttpClient = (new OkHttpClient.Builder())
      .connectTimeout(30L, TimeUnit.SECONDS)
      .readTimeout(30L, TimeUnit.SECONDS)
      .build();
  
  private String Channel;
  
  private OkHttpUtil() {}
  
  /**
   * The outer check avoids locking once the instance exists. The inner check, under the class
   * lock, stops two threads that both saw null from each creating an instance.
   */
  public static OkHttpUtil getOkHttpUtil() {
    if (INSTANCE == null)
      synchronized (OkHttpUtil.class) {
        if (INSTANCE == null)
          INSTANCE = new OkHttpUtil();
      }  
    return INSTANCE;
  }
  
  public void postAsyn(String url, Map<String, String> map, Observer<JSONObject> observer) {}
  
  public void post(String url, FormBody form, final Observer<JSONObject> observer) {
    Request request = (new Request.Builder())
        .url(url)
        .post(form)
        .build();
    this.okHttpClient.newCall(request).enqueue(new Callback() {
          @Override
          public void onFailure(Call call, IOException e) {
            // A network failure reaches onError on OkHttp's callback thread, not the main thread.
            // It is dropped when no observer was given.
            Observer observer1 = observer;
            if (observer1 != null)
              observer1.onError(e); 
          }
          
          @Override
          public void onResponse(Call call, final Response response) {
            // The body is read and parsed on the io scheduler. The observer then gets, on the main
            // thread, onNext followed by onComplete, or a single onError for a missing body, a
            // read failure or text that is not a JSON object.
            Observable.<JSONObject>create(emitter -> {
                  try {
                    if (response == null || response.body() == null) {
                      emitter.onError(new NullPointerException());
                      return;
                    } 
                    String str = response.body().string();
                    emitter.onNext(new JSONObject(str));
                    emitter.onComplete();
                  } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                  } catch (JSONException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                  } 
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
          }
        });
  }
  
  /**
   * Blocks until the answer arrives, so Android forbids calling it on the main thread. The body
   * text is returned whatever the HTTP status; a missing body gives "".
   */
  public String postExecute(String url, FormBody form) throws IOException {
    Request request = (new Request.Builder())
        .url(url)
        .post(form)
        .build();
    Call call = this.okHttpClient.newCall(request);
    ResponseBody responseBody = call.execute().body();
    if (responseBody != null)
      return responseBody.string(); 
    return "";
  }
  
  public String postExecute(String url, FormBody form, File file) throws IOException {
    Request request = (new Request.Builder())
        .url(url)
        .post(mapToFormBody(form, file))
        .build();
    Call call = this.okHttpClient.newCall(request);
    ResponseBody responseBody = call.execute().body();
    if (responseBody != null)
      return responseBody.string(); 
    return "";
  }
  
  /**
   * Entries with a null value are left out, so {a=1, b=null} gives a form holding only a=1. Field
   * order follows the map's key order.
   */
  public FormBody mapToFormBody(Map<String, String> map) {
    FormBody.Builder builder = new FormBody.Builder();
    for (String key : map.keySet()) {
      String value = map.get(key);
      if (value != null)
        builder.add(key, value); 
    } 
    return builder.build();
  }
  
  /**
   * The file goes first as part "Filedata", always typed image/jpeg. One text part per form field
   * follows, in form order, built from each field's encoded name and value.
   */
  private MultipartBody mapToFormBody(FormBody form, File file) {
    RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
    MultipartBody.Builder builder = new MultipartBody.Builder();
    builder.setType(MultipartBody.FORM)
        .addFormDataPart("Filedata", file.getName(), requestBody);
    for (int i = 0; i < form.size(); i++)
      builder.addFormDataPart(form.encodedName(i), form.encodedValue(i)); 
    return builder.build();
  }
}
