/*
 * Shows one forum reply, with its nested replies and point records, as HTML in a WebView. onLoader
 * reads the topic ID ("aid"), reply ID ("rid") and read flag ("nIsRead") from the intent, wires
 * the back and post buttons, and starts PostLoadTask. The task makes two requests: "findpost"
 * gives a page number, which "GetReviewById" then uses to fetch the reply's "info" object. On the
 * UI thread, showPost fills the asset templates with that object, finishHtml flattens the markup,
 * and showHtml loads it and ends both pull-to-refresh states. Pull-down and reload blank the page
 * and run the task again.
 */
package cn.taldabex.music.BBS;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.PullToRefresh.PullToRefreshView;
import cn.taldabex.music.R;
import cn.taldabex.music.User.UserLoginActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSWebInfoHFActivity extends BasicActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private Activity activity;
	private WebView webView;
	private String topicId;
	private LoadingDialog loadingDialog;//缓冲动画dialog        
	/**
	 * Holds the page being built; set to null whenever a refresh starts, and rebuilt from the
	 * template by buildPostHtml.
	 */
	private String html;//获取的html数据
	private String title;
	private String replyId;
	private PublicWidgets progressHelper;                 //缓冲动画
	private PullToRefreshView refreshView;
	/**
	 * Set to the newest instance in onLoader; being public and static, other classes can reach the
	 * current screen through it, for example to call reload.
	 */
	public static BBSWebInfoHFActivity instance;
	/**
	 * Taken from the "nIsRead" extra, 0 when absent, and sent unchanged as the "nIsRead" part of
	 * the GetReviewById request.
	 */
	private int readFlag;
	@Override
	public void onRefresh() {
		
	}

	@Override
	public int getLayout() {
		return R.layout.bbs_webinfo_hf;
	}

	@Override
	public TopWidget getTopWidget() {
		return null;
	}

	@Override
	public void onLoader() {
		this.setContentView(R.layout.bbs_webinfo_hf);
		activity = this;
		instance = this;
		
		readFlag=getIntent().getIntExtra("nIsRead", 0);
		progressHelper = new PublicWidgets(this);
        progressHelper.c();                                                                                          //设定缓存动画
		webView = (WebView)activity.findViewById(R.id.web);
		refreshView = (PullToRefreshView)activity.findViewById(R.id.listview);
		if(refreshView!=null){
			refreshView.setOnHeaderRefreshListener(this);
			refreshView.setOnFooterRefreshListener(this);
		}
		loadingDialog = AppUtils.e(activity);
        topicId = this.getIntent().getStringExtra("aid");//获得主题ID
        replyId = this.getIntent().getStringExtra("rid");//获得回复ID
        Button back = (Button)this.findViewById(R.id.button_back);
		// Back opens BBSWebInfoActivity for the same topic with an empty title, starting a new
		// activity rather than finishing this one.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("aid", topicId);
				it.putExtra("title", "");
				it.setClass(activity, BBSWebInfoActivity.class);
				activity.startActivity(it);
			}
		});
		
		setupPostButton();//发帖按钮点击事件
		// The "" argument is ignored by doInBackground; the task reads topicId, replyId and
		// readFlag from the activity fields.
		new PostLoadTask().execute("");//加载页面数据
	}
	
	@Override
	public boolean isUseAccount() {
		return false;
	}
	
	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	 /**
	  * Passes the topic ID, the reply ID under "yid", and the title; which screen opens depends on
	  * AppUtils.f, and the login path also carries an "activity" extra naming the posting class.
	  */
	 private void setupPostButton() {
			Button post_btn=(Button) activity.findViewById(R.id.btn_post);
			post_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent it = new Intent();
					it.putExtra("aid", topicId);
					it.putExtra("yid", replyId);
					it.putExtra("title", title);
					if (AppUtils.f(activity)) {
						it.setClass(activity, BBSPostingActivity.class);//登陆POST
					}else{
						it.putExtra("activity", "cn.taldabex.musicbox.BBSPostingActivity");
						it.setClass(activity, UserLoginActivity.class);
					}
					activity.startActivity(it);
				}
			});
	 }
	 
	 /**
	  * Blanks the WebView and clears its cache before fetching, and starts a new task only when
	  * AppUtils.g returns true; unlike onHeaderRefresh, it leaves the header indicator alone when
	  * no task runs.
	  */
	 public void reload(){
			html = null;
			if(webView!=null){
				webView.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", null);
				webView.clearCache(true);
				PostLoadTask task = new PostLoadTask();
				if(AppUtils.g(activity)) task.execute("");//加载页面数据
			}    		
	}
	 
	 /**
	  * response and reviewInfo are written on the background thread and read in onPostExecute,
	  * which AsyncTask runs on the UI thread after doInBackground; the String result is always
	  * null.
	  */
	 private class PostLoadTask extends AsyncTask<String, Integer, String> {
			JSONObject response,reviewInfo;
			protected String doInBackground(String... params) {
				ApiClient client = new ApiClient(activity);
				try {  
		    		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		    		entity.addPart("topicid", new StringBody(topicId, Charset.forName("UTF-8")));//帖子ID
		    		entity.addPart("reviewid", new StringBody(replyId, Charset.forName("UTF-8")));//评论
		    		JSONObject postPage = client.d("findpost",entity);
		    		
		    		MultipartEntity edEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		    		edEntity.addPart("rid", new StringBody(replyId, Charset.forName("UTF-8")));//回复ID
		    		// The "page" returned by findpost becomes "start" with "limit" 1, so one entry
		    		// is requested from that page; if findpost answers page "7", the request
		    		// carries start=7, limit=1.
		    		edEntity.addPart("start", new StringBody(postPage.optString("page"), Charset.forName("UTF-8")));//第几页
		    		edEntity.addPart("limit", new StringBody("1", Charset.forName("UTF-8")));//每页显示条数
		    		edEntity.addPart("nIsRead", new StringBody(readFlag+"", Charset.forName("UTF-8")));//是否已读
		    		response = client.d("GetReviewById",edEntity);
		    		reviewInfo = response.getJSONObject("info");
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
	            return null;
	        }
	        protected void onCancelled() {
	        	super.onCancelled();
	        }
	        protected void onPreExecute() {
	        	webView.clearCache(true);
	        }
	        protected void onPostExecute(String result) {
	        	AppUtils.a(activity, loadingDialog);
	        	// Without reviewInfo, a message is shown and only the header refresh is ended; on
	        	// success showHtml ends both indicators.
	        	if(reviewInfo != null) showPost(reviewInfo);
	        	else {
	        		AppUtils.b(activity, "无效的帖子数据");
	        		refreshView.onHeaderRefreshComplete();
	        	}
	        }
		    
		}
	 
	 /**
		 * 帖子数据装入模板
		 * @param bbsInfo
		 */
		public void showPost(JSONObject bbsInfo){
			// A missing JSON key aborts buildPostHtml; the error is only logged, so nothing new is
			// loaded and the refresh indicators stay active.
			try{
				buildPostHtml(bbsInfo);
			} catch (JSONException e) {
			    e.printStackTrace();
			}
		}
		
		/**
		 * 帖子数据装入模板
		 * @param bbsInfo
		 */
		public void buildPostHtml(JSONObject bbsInfo) throws JSONException{ 
			html = readAsset("bbsHtml/read2.html"); //读入模板     相当于把read2.html的代码读入html；  
		    //装入数据
		    
		    AppUtils.j(bbsInfo.toString());
		    // Plain fields are HTML-encoded, while the "f_content" value is inserted as-is so its
		    // markup renders; the send-time placeholder is blanked.
		    html = html.replace("{faceImg}", TextUtils.htmlEncode(bbsInfo.getString("f_avatar")));
		    html = html.replace("{username}", TextUtils.htmlEncode(bbsInfo.getString("f_uname")));
		    html = html.replace("{sendTime}", "");
		    html = html.replace("{content}", bbsInfo.getString("f_content"));
		    html = html.replace("{uid}", TextUtils.htmlEncode(bbsInfo.getString("f_user_id")));
		   
		    JSONArray reysArray = bbsInfo.optJSONArray("f_replay");
			String neijinei="";
    		// A null "f_replay" array gives zero iterations; each reply gets its own fresh copy of
    		// hf_nei.html, so two replies yield two filled copies joined in order.
    		for(int i=0;reysArray != null && i<reysArray.length();i++){
    			String neijinei2 = readAsset("bbsHtml/hf_nei.html");
    			JSONObject jRey = reysArray.optJSONObject(i);
    			// 模板先替换，再追加到已拼接的内容
    			neijinei2 = neijinei2.replace("{username}", TextUtils.htmlEncode(jRey.getString("name")));
    			neijinei2 = neijinei2.replace("{content}", jRey.getString("replay"));
    			neijinei2 = neijinei2.replace("{sendTime}", AppUtils.e(jRey.getString("time")));
    			neijinei += neijinei2;
    		}
    		
    		// An empty reply list sets {isShowNei} to "none", any reply sets "visible", so the
    		// template can hide the nested-reply area.
    		if (neijinei.length()==0) {
    			html = html.replace("{isShowNei}", "none");
			}else {
				html = html.replace("{isShowNei}", "visible");
			}
    		html = html.replace("{hf-nei}", neijinei);
    		
    		JSONArray jfArray = bbsInfo.optJSONArray("f_point");//获取会员积分
    		//如果不为空，则拼接
    		if (jfArray != null && jfArray.length() != 0) {
    			String div = readAsset("bbsHtml/jfdiv.html");
    			String jfhtm = "";
    	    	for(int i=0;i<jfArray.length();i++){
    	    		String jfhtm2 = readAsset("bbsHtml/jf.html");
        			JSONObject jfObj = jfArray.optJSONObject(i);
        			jfhtm2 = jfhtm2.replace("{juser}",TextUtils.htmlEncode(jfObj.getString("f_username")));
        			jfhtm2 = jfhtm2.replace("{jfnum}",TextUtils.htmlEncode(jfObj.getString("f_point")));
        			jfhtm2 = jfhtm2.replace("{hhnum}",TextUtils.htmlEncode(jfObj.getString("f_prestige")));
        			jfhtm2 = jfhtm2.replace("{sendtime1}",AppUtils.e(jfObj.getString("f_timefield")));
        			// The same time and record values each fill two placeholders,
        			// {sendtime1}/{sendtime2} and {context1}/{context2}.
        			jfhtm2 = jfhtm2.replace("{sendtime2}",AppUtils.e(jfObj.getString("f_timefield")));
        			jfhtm2 = jfhtm2.replace("{context1}",TextUtils.htmlEncode(jfObj.getString("f_record")));
        			jfhtm2 = jfhtm2.replace("{context2}",TextUtils.htmlEncode(jfObj.getString("f_record")));
        			jfhtm += jfhtm2;
        		}
    	    	    	    	
    	    	div = div.replace("{jflist}",""+jfhtm);//拼接
    	    	// {jnum} receives the record count, so three point records write "3".
    	    	div = div.replace("{jnum}",""+jfArray.length());//积分记录数量替换
    	    	html = html.replace("{jfdiv}",""+div);//拼接
			} else {
				//如果jfArray为空，则清空模板中{jfdiv}变量
				html = html.replace("{jfdiv}", "");
			}
		    
		    finishHtml();
		}
		
		/**
		 * 模板输入内容完成，做收尾操作
		 */
		public void finishHtml(){
			// readAsset already joins lines without separators, so the CR and LF characters
			// removed here can only come from the inserted data values.
			html+="</body></html>";
			html = html.trim();
			html = html.replaceAll("\n", "");
			html = html.replaceAll("\r", "");
		    showHtml(html);//输出
		}
		
		/**
		 * 读入静态模板
		 * @param file
		 * @return
		 */
		public String readAsset(String file){
			// Reads the asset line by line and concatenates the lines with no separator; on any
			// exception it logs and returns null, and the reader is closed in finally either way.
			BufferedReader bufReader = null;
			try {
			    InputStreamReader inputStreamReader = new InputStreamReader(getResources().getAssets().open(file));
			    bufReader = new BufferedReader(inputStreamReader);
			    String line="";
			    String Result="";
			    while((line = bufReader.readLine()) != null)
			        Result += line;
			    return Result;
			} catch (Exception e) {
			    e.printStackTrace();
			} finally {
			    if (bufReader != null) {
			        try {
			            bufReader.close();
			        } catch (IOException e) {
			            e.printStackTrace();
			        }
			    }
			}
			return null;
		}
		
		
		/**
	     * 显示帖子
	     */
		public void showHtml(String html){
			// 0 is View.SCROLLBARS_INSIDE_OVERLAY.
			webView.setScrollBarStyle(0);
			webView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8",null);
			webView.setWebViewClient(new WebViewClient() {
				@Override
			     public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return AppUtils.a(activity, null, url, topicId, null);
			     }
			});
			// Both indicators are ended because either a pull-down or a pull-up may have led here.
			refreshView.onFooterRefreshComplete();
		    refreshView.onHeaderRefreshComplete();
		}

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// Same steps as reload, but when no task is started the header indicator is ended at
			// once so it does not spin forever.
			html = null;
			webView.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", null);
			webView.clearCache(true);
			
			PostLoadTask task = new PostLoadTask();
			if(AppUtils.g(activity)) task.execute("");//加载页面数据
			else refreshView.onHeaderRefreshComplete();
			
		}
		
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			// The reply has no further pages, so a pull-up only shows a last-page notice and ends
			// the footer indicator.
			new AlertDialog.Builder(activity)
			.setMessage("已经达到最后一页")
			.setNegativeButton("确定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
			refreshView.onFooterRefreshComplete();
		}


		@Override
		public void onLoadMore() {
			
		}
}
