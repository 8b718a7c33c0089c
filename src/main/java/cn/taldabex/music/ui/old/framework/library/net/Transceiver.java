/*
 * Sends the app's form POSTs to the music-app and BBS base URLs taken from Host, and turns the
 * answers into JSON or model objects. Most send methods first append the same location and date
 * fields, read from DataSave, then call postExecute, which hands the request to HttpUtil and
 * returns the body text for parsing. The Receive methods read fields with opt getters, so a
 * missing field reads as 0 or "" rather than throwing. The activity and banner lists are also
 * written to DataSave, which lets LoadActivityList and LoadFlashList rebuild them later without a
 * request.
 */
package cn.taldabex.music.ui.old.framework.library.net;

import androidx.annotation.NonNull;

import cn.taldabex.music.http.Host;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.model.APPInfo;
import cn.taldabex.music.ui.old.model.ActivityInfo;
import cn.taldabex.music.ui.old.model.BaoMingInfo;
import cn.taldabex.music.ui.old.model.FlashInfo;
import cn.taldabex.music.ui.old.model.ToolInfo;
import cn.taldabex.music.ui.old.model.WishInfo;
import cn.taldabex.music.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transceiver {
  /**
   * Read once, when the instance is built. Only the get methods send it; the Send methods leave
   * Channel out of the form.
   */
  private final String Channel = Util.getChannel();
  
  /**
   * Returns a fresh instance on each call, so a chain always picks up the channel current at that
   * moment.
   */
  public static Transceiver with() {
    return new Transceiver();
  }
  
  public FormBody.Builder getFormBodyBuilder() {
    return new FormBody.Builder();
  }
  
  /**
   * A given builder gets nPro, nCity, sDueDate, nOS=0 and Channel appended. Because the caller's
   * builder is changed, reusing it sends those fields twice. With null, an empty form is sent
   * instead. Example: province 11 and city 0 go out as nPro=11 and nCity=0, and a null bithdayText
   * would go out as the text "null" because of the + "" concatenation.
   */
  public JSONObject getMusicJSONObject(String path, FormBody.Builder formBuilder) throws JSONException, IOException {
    if (formBuilder != null) {
      String bithdayText;
      int province, city;
      DataSave dataSave = DataSave.getDataSave();
      bithdayText = dataSave.Load_String("bithdayText");
      province = dataSave.Load_Int("province");
      city = dataSave.Load_Int("city");
      formBuilder.add("nPro", province + "");
      formBuilder.add("nCity", city + "");
      formBuilder.add("sDueDate", bithdayText + "");
      formBuilder.add("nOS", "0");
      formBuilder.add("Channel", this.Channel);
    } else {
      formBuilder = new FormBody.Builder();
    } 
    String body = postExecute(Host.getMusicAppUrl() + path, formBuilder);
    return new JSONObject(body);
  }
  
  /**
   * Adds the same fields as getMusicJSONObject, but a null builder is passed to postExecute
   * unchanged. The answer must parse as a JSON array.
   */
  public JSONArray getJSONArray(String path, FormBody.Builder formBuilder) throws JSONException, IOException {
    if (formBuilder != null) {
      String bithdayText;
      int province, city;
      DataSave dataSave = DataSave.getDataSave();
      bithdayText = dataSave.Load_String("bithdayText");
      province = dataSave.Load_Int("province");
      city = dataSave.Load_Int("city");
      formBuilder.add("nPro", province + "");
      formBuilder.add("nCity", city + "");
      formBuilder.add("sDueDate", bithdayText + "");
      formBuilder.add("nOS", "0");
      formBuilder.add("Channel", this.Channel);
    } 
    String body = postExecute(Host.getMusicAppUrl() + path, formBuilder);
    return new JSONArray(body);
  }
  
  /**
   * Adds the same fields as getJSONArray, but posts to the BBS base URL and expects a JSON object.
   */
  public JSONObject getJSONObjectForUser(String path, FormBody.Builder formBuilder) throws JSONException, IOException {
    if (formBuilder != null) {
      String bithdayText;
      int province, city;
      DataSave dataSave = DataSave.getDataSave();
      bithdayText = dataSave.Load_String("bithdayText");
      province = dataSave.Load_Int("province");
      city = dataSave.Load_Int("city");
      formBuilder.add("nPro", province + "");
      formBuilder.add("nCity", city + "");
      formBuilder.add("sDueDate", bithdayText + "");
      formBuilder.add("nOS", "0");
      formBuilder.add("Channel", this.Channel);
    } 
    String body = postExecute(Host.getBbsUrl() + path, formBuilder);
    return new JSONObject(body);
  }
  
  /**
   * The builder must be non-null, since the common fields are added to it before posting to the
   * BBS base URL.
   */
  public JSONObject getBbsJSONObject(@NonNull String path, @NonNull FormBody.Builder formBuilder) throws JSONException, IOException {
    DataSave dataSave = DataSave.getDataSave();
    String bithdayText = dataSave.Load_String("bithdayText");
    int province = dataSave.Load_Int("province");
    int city = dataSave.Load_Int("city");
    formBuilder.add("nPro", province + "");
    formBuilder.add("nCity", city + "");
    formBuilder.add("sDueDate", bithdayText + "");
    formBuilder.add("nOS", "0");
    formBuilder.add("Channel", this.Channel);
    String body = postExecute(Host.getBbsUrl() + path, formBuilder);
    return new JSONObject(body);
  }
  
  /**
   * After the common fields are added, the form and the file travel together through the file
   * variant of postExecute.
   */
  public JSONObject getBbsJSONObject(@NonNull String path, @NonNull FormBody.Builder formBuilder, @NonNull File file) throws JSONException, IOException {
    DataSave dataSave = DataSave.getDataSave();
    String bithdayText = dataSave.Load_String("bithdayText");
    int province = dataSave.Load_Int("province");
    int city = dataSave.Load_Int("city");
    formBuilder.add("nPro", province + "");
    formBuilder.add("nCity", city + "");
    formBuilder.add("sDueDate", bithdayText + "");
    formBuilder.add("nOS", "0");
    formBuilder.add("Channel", this.Channel);
    String body = postExecute(Host.getBbsUrl() + path, formBuilder, file);
    return new JSONObject(body);
  }
  
  /**
   * Sends exactly the same request as the two-argument getBbsJSONObject.
   */
  public JSONObject getJSONObjectByBBSNoRec(String path, FormBody.Builder formBuilder) throws JSONException, IOException {
    DataSave dataSave = DataSave.getDataSave();
    String bithdayText = dataSave.Load_String("bithdayText");
    int province = dataSave.Load_Int("province");
    int city = dataSave.Load_Int("city");
    formBuilder.add("nPro", province + "");
    formBuilder.add("nCity", city + "");
    formBuilder.add("sDueDate", bithdayText + "");
    formBuilder.add("nOS", "0");
    formBuilder.add("Channel", this.Channel);
    String body = postExecute(Host.getBbsUrl() + path, formBuilder);
    return new JSONObject(body);
  }
  
  /**
   * The URL is the music base plus cmd, with "&id=" and the id appended unless id is "NO". For
   * example, cmd "x" with id "5" gives base+"x&id=5". The form carries the location and date
   * fields but not Channel. A null id throws before any request is made.
   */
  public JSONObject SendJson(String cmd, String id) throws JSONException, IOException {
    String url;
    if (id.equals("NO")) {
      url = Host.getMusicAppUrl() + cmd;
    } else {
      url = Host.getMusicAppUrl() + cmd + "&id=" + id;
    } 
    // Checked after the id branch, so it replaces whichever URL was built above with the BBS base
    // plus the bare id.
    if (cmd.equals("baoming")) {
      url = Host.getBbsUrl() + id;
    } 
    String bithdayText;
    int province, city;
    DataSave dataSave = DataSave.getDataSave();
    bithdayText = dataSave.Load_String("bithdayText");
    province = dataSave.Load_Int("province");
    city = dataSave.Load_Int("city");
    FormBody.Builder formBuilder = getFormBodyBuilder();
    formBuilder.add("nPro", province + "");
    formBuilder.add("nCity", city + "");
    formBuilder.add("sDueDate", bithdayText + "");
    formBuilder.add("nOS", "0");
    String body = postExecute(url, formBuilder);
    return new JSONObject(body);
  }
  
  /**
   * Posts to the music base plus cmd, carrying the location and date fields but no Channel.
   */
  public JSONObject SendJson(String cmd) throws JSONException, IOException {
    String bithdayText;
    int province, city;
    String url = Host.getMusicAppUrl() + cmd;
    DataSave dataSave = DataSave.getDataSave();
    bithdayText = dataSave.Load_String("bithdayText");
    province = dataSave.Load_Int("province");
    city = dataSave.Load_Int("city");
    FormBody.Builder formBuilder = getFormBodyBuilder();
    formBuilder.add("nPro", province + "");
    formBuilder.add("nCity", city + "");
    formBuilder.add("sDueDate", bithdayText + "");
    formBuilder.add("nOS", "0");
    String body = postExecute(url, formBuilder);
    return new JSONObject(body);
  }
  
  /**
   * Each pair in Agrs is appended as "&name=value" in order, so {{"a","1"},{"b","2"}} turns cmd
   * "x" into base+"x&a=1&b=2". With null Agrs only cmd is appended. Every inner array needs at
   * least two entries.
   */
  public JSONObject SendNOCDNLJson(String cmd, String[][] Agrs) throws JSONException, IOException {
    String head = Host.getMusicAppUrl();
    String url;
    if (Agrs == null) {
      url = head + cmd;
    } else {
      url = head + cmd;
      int i;
      for (i = 0; i < (Agrs).length; i++) {
        url = url + "&" + Agrs[i][0] + "=";
        if (i == (Agrs).length - 1) {
          url = url + Agrs[i][1];
        } else {
          url = url + Agrs[i][1];
        } 
      } 
    } 
    String bithdayText;
    int province, city;
    DataSave dataSave = DataSave.getDataSave();
    bithdayText = dataSave.Load_String("bithdayText");
    province = dataSave.Load_Int("province");
    city = dataSave.Load_Int("city");
    FormBody.Builder formBuilder = getFormBodyBuilder();
    formBuilder.add("nPro", province + "");
    formBuilder.add("nCity", city + "");
    formBuilder.add("sDueDate", bithdayText + "");
    formBuilder.add("nOS", "0");
    String body = postExecute(url, formBuilder);
    return new JSONObject(body);
  }
  
  /**
   * Builds the same URL and form as SendJson(cmd, id). The answer text is discarded without
   * parsing, so no JSONException comes from it.
   */
  public void SendMp3Json(String cmd, String id) throws JSONException, IOException {
    String url;
    if (id.equals("NO")) {
      url = Host.getMusicAppUrl() + cmd;
    } else {
      url = Host.getMusicAppUrl() + cmd + "&id=" + id;
    } 
    if (cmd.equals("baoming")) {
      url = Host.getBbsUrl() + id;
    } 
    DataSave dataSave = DataSave.getDataSave();
    String bithdayText = dataSave.Load_String("bithdayText");
    int province = dataSave.Load_Int("province");
    int city = dataSave.Load_Int("city");
    FormBody.Builder formBuilder = getFormBodyBuilder();
    formBuilder.add("nPro", province + "");
    formBuilder.add("nCity", city + "");
    formBuilder.add("sDueDate", bithdayText + "");
    formBuilder.add("nOS", "0");
    postExecute(url, formBuilder);
  }
  
  /**
   * cmd and id are joined with no separator, so id must carry any query syntax it needs.
   */
  public JSONObject SendToolJson(String cmd, String id) throws JSONException, IOException {
    String url = Host.getMusicAppUrl() + cmd + id;
    DataSave dataSave = DataSave.getDataSave();
    String bithdayText = dataSave.Load_String("bithdayText");
    int province = dataSave.Load_Int("province");
    int city = dataSave.Load_Int("city");
    FormBody.Builder formBuilder = getFormBodyBuilder();
    formBuilder.add("nPro", province + "");
    formBuilder.add("nCity", city + "");
    formBuilder.add("sDueDate", bithdayText + "");
    formBuilder.add("nOS", "0");
    String body = postExecute(url, formBuilder);
    return new JSONObject(body);
  }
  
  /**
   * Works like SendToolJson, with sDeDate appended directly to cmd.
   */
  public JSONObject SendIDEJson(String cmd, String sDeDate) throws JSONException, IOException {
    String url = Host.getMusicAppUrl() + cmd + sDeDate;
    DataSave dataSave = DataSave.getDataSave();
    String bithdayText = dataSave.Load_String("bithdayText");
    int province = dataSave.Load_Int("province");
    int city = dataSave.Load_Int("city");
    FormBody.Builder formBuilder = getFormBodyBuilder();
    formBuilder.add("nPro", province + "");
    formBuilder.add("nCity", city + "");
    formBuilder.add("sDueDate", bithdayText + "");
    formBuilder.add("nOS", "0");
    String body = postExecute(url, formBuilder);
    return new JSONObject(body);
  }
  
  /**
   * Adds the location and date fields to the caller's builder, then posts it. The answer is
   * discarded.
   */
  public void SendIDEJson(String cmd, FormBody.Builder formBuilder) throws JSONException, IOException, NullPointerException {
    String url = Host.getMusicAppUrl() + cmd;
    DataSave dataSave = DataSave.getDataSave();
    String bithdayText = dataSave.Load_String("bithdayText");
    int province = dataSave.Load_Int("province");
    int city = dataSave.Load_Int("city");
    formBuilder.add("nPro", province + "");
    formBuilder.add("nCity", city + "");
    formBuilder.add("sDueDate", bithdayText + "");
    formBuilder.add("nOS", "0");
    postExecute(url, formBuilder);
  }
  
  /**
   * Both the id and the art id come from f_topic_id, written as decimal text, so a missing key
   * gives "0". A missing text field gives "".
   */
  public ActivityInfo ReceiveActivityInfo(JSONObject json) {
    ActivityInfo pinfo = new ActivityInfo();
    pinfo.setId("" + json.optInt("f_topic_id"));
    pinfo.setArtId("" + json.optInt("f_topic_id"));
    pinfo.setTitle("" + json.optString("f_title"));
    pinfo.setBody("" + json.optString("sHTML"));
    pinfo.setIsAddress("" + json.optString("f_is_address"));
    pinfo.setFrom("" + json.optString("f_from"));
    return pinfo;
  }
  
  /**
   * Only one of successid or validate is read, chosen by isSucessful. error and msg are read in
   * both cases and default to 0 and "".
   */
  public BaoMingInfo ReceiveBaoMingInfo(boolean isSucessful, JSONObject json) {
    BaoMingInfo baoming = new BaoMingInfo();
    if (isSucessful) {
      baoming.setSuccessid(json.optInt("successid"));
    } else {
      baoming.setValidate(json.optInt("validate"));
    } 
    baoming.setError(json.optInt("error"));
    baoming.setMsg(json.optString("msg"));
    return baoming;
  }
  
  /**
   * For gongneng "fk", one of two fixed messages is returned, chosen by whether error is 1. For
   * other gongneng values, an error of 1 returns msg. Otherwise the fields read depend on
   * gongneng: "ycq" with yuchan "X" and chaweek 3 gives "X3周", and "fmq" joins overtime, born and
   * wd with no separator. Any unmatched gongneng returns null.
   */
  public String ReceiveToolInfo(String gongneng, JSONObject json) {
    String result = null;
    if (gongneng.equals("fk")) {
      if (json.optInt("error") == 1) {
        result = "反馈提交失败";
      } else {
        result = "反馈提交成功";
      } 
    } else if (json.optInt("error") == 1) {
      result = json.optString("msg");
    } else {
      if (gongneng.equals("value"))
        result = "" + json.optString("value"); 
      if (gongneng.equals("msg"))
        result = "" + json.optString("msg"); 
      if (gongneng.equals("fmq"))
        result = "" + json.optString("overtime") + json.optString("born") + json.optString("wd"); 
      if (gongneng.equals("ycq"))
        result = "" + json.optString("yuchan") + json.optInt("chaweek") + "周"; 
    } 
    return result;
  }
  
  public String ReceiveAboutInfo(JSONObject json) {
    return json.optString("sHTML");
  }
  
  /**
   * Each entry of "list" becomes one APPInfo, in array order. Every entry must be a JSON object,
   * because it is cast.
   */
  public ArrayList<APPInfo> ReceiveAPPList(JSONObject json) {
    ArrayList<APPInfo> APPList = new ArrayList<>();
    APPInfo tinfo = null;
    JSONArray ja = json.optJSONArray("list");
    for (int i = 0; i < ja.length(); i++) {
      JSONObject jo = (JSONObject)ja.opt(i);
      tinfo = new APPInfo();
      tinfo.setId(jo.optInt("f_id"));
      tinfo.setDescription("" + jo.optString("f_description"));
      tinfo.setTitle("" + jo.optString("f_title"));
      tinfo.setPicurl("" + jo.optString("picurl"));
      tinfo.setUrl("" + jo.optString("f_url"));
      APPList.add(tinfo);
    } 
    return APPList;
  }
  
  /**
   * The wish list of a wishget answer: its "list" array, one WishInfo per entry.
   */
  public ArrayList<WishInfo> ReceiveWishList(JSONObject json) {
    ArrayList<WishInfo> wishList = new ArrayList<>();
    JSONArray ja = json.optJSONArray("list");
    // A missing "list" ends the loop at once, giving an empty list rather than an error.
    for (int i = 0; ja != null && i < ja.length(); i++) {
      JSONObject jo = ja.optJSONObject(i);
      WishInfo info = new WishInfo();
      info.setId(jo.optInt("f_id"));
      info.setWishName(jo.optString("f_wish_name"));
      info.setContent(jo.optString("f_content"));
      wishList.add(info);
    }
    return wishList;
  }
  
  /**
   * The tool list of a GetTools answer: its "list" array, one ToolInfo per entry.
   */
  public ArrayList<ToolInfo> ReceiveToolList(JSONObject json) {
    ArrayList<ToolInfo> toolList = new ArrayList<>();
    JSONArray ja = json.optJSONArray("list");
    // As with the wish list, a missing "list" yields an empty result.
    for (int i = 0; ja != null && i < ja.length(); i++) {
      JSONObject jo = ja.optJSONObject(i);
      ToolInfo info = new ToolInfo();
      info.setId(jo.optInt("f_id"));
      info.setName(jo.optString("f_name"));
      info.setDescription(jo.optString("f_description"));
      info.setPicurl(jo.optString("f_picurl"));
      info.setType(jo.optInt("f_type"));
      toolList.add(info);
    }
    return toolList;
  }
  
  /**
   * The activity list of a GetHDinfo answer ("list"). The array is kept in DataSave under
   * "ActivityInfoList", so LoadActivityList can show it before the next answer arrives.
   */
  public ArrayList<ActivityInfo> ReceiveActivityList(JSONObject json) {
    // The cache is written only when the array is present. Without it, the stored list is left as
    // it was and an empty list is returned.
    JSONArray ja = json.optJSONArray("list");
    if (ja != null) {
      DataSave.getDataSave().SaveJson(ja, "ActivityInfoList");
    }
    return activityList(ja);
  }
  
  /**
   * The banner list of a GetHDinfo answer ("flash"), kept in DataSave under "ActivityFlashInfoList".
   */
  public ArrayList<FlashInfo> ReceiveFlashList(JSONObject json) {
    JSONArray ja = json.optJSONArray("flash");
    if (ja != null) {
      DataSave.getDataSave().SaveJson(ja, "ActivityFlashInfoList");
    }
    return flashList(ja);
  }
  
  /**
   * The activity list last received, or null when none is kept.
   */
  public ArrayList<ActivityInfo> LoadActivityList() {
    // A null from DataSave is returned as null rather than an empty list, so callers can tell
    // "nothing stored" from "stored but empty".
    JSONArray ja = DataSave.getDataSave().LoadArrayJson("ActivityInfoList");
    return ja == null ? null : activityList(ja);
  }
  
  /**
   * The banner list last received, or null when none is kept.
   */
  public ArrayList<FlashInfo> LoadFlashList() {
    JSONArray ja = DataSave.getDataSave().LoadArrayJson("ActivityFlashInfoList");
    return ja == null ? null : flashList(ja);
  }
  
  /**
   * Shared by the answer path and the cached path, so both build ActivityInfo the same way. Here
   * the ids are read as text from f_id and f_art_id, not from f_topic_id as in
   * ReceiveActivityInfo.
   */
  private ArrayList<ActivityInfo> activityList(JSONArray ja) {
    ArrayList<ActivityInfo> list = new ArrayList<>();
    for (int i = 0; ja != null && i < ja.length(); i++) {
      JSONObject jo = ja.optJSONObject(i);
      ActivityInfo info = new ActivityInfo();
      info.setId(jo.optString("f_id"));
      info.setArtId(jo.optString("f_art_id"));
      info.setTitle(jo.optString("f_title"));
      info.setAddress(jo.optString("f_address"));
      info.setStartime(jo.optString("f_startime"));
      info.setType(jo.optString("f_type"));
      info.setFrom(jo.optString("f_from"));
      list.add(info);
    }
    return list;
  }
  
  /**
   * Shared by ReceiveFlashList and LoadFlashList, so fresh and cached banners map their fields
   * identically.
   */
  private ArrayList<FlashInfo> flashList(JSONArray ja) {
    ArrayList<FlashInfo> list = new ArrayList<>();
    for (int i = 0; ja != null && i < ja.length(); i++) {
      JSONObject jo = ja.optJSONObject(i);
      FlashInfo info = new FlashInfo();
      info.setId(jo.optString("f_id"));
      info.setArtId(jo.optString("f_art_id"));
      info.setTitle(jo.optString("f_title"));
      info.setPicurl(jo.optString("f_picurl"));
      info.setType(jo.optString("f_type"));
      info.setUrl(jo.optString("f_url"));
      list.add(info);
    }
    return list;
  }
  
  /**
   * Every send method parses or drops the text returned here. A new HttpUtil request is built for
   * each call.
   */
  public String postExecute(String url, FormBody.Builder formBuilder) throws IOException {
    return HttpUtil.with().post(url)
        .setParam(formBuilder)
        .execute();
  }
  
  /**
   * The form and the file go through HttpUtil's upload path, and its body text is returned.
   */
  public String postExecute(String url, FormBody.Builder formBuilder, File file) throws IOException {
    return HttpUtil.with().post(url)
        .setParam(formBuilder)
        .uploadFile(file)
        .executeFile();
  }
}
