/*
 * Runs an OAuth implicit-grant login in a WebView that replaces the host activity's content. The
 * constructor configures the WebView, then loads the authorize page with response_type=token, the
 * client id read from the api_key meta-data, and the oob redirect. When a finished page's URL
 * starts with oob or contains login_success, the part after # is parsed as a query string, and its
 * access_token is passed to the callback.
 */
package cn.taldabex.music.ui.old.service;

import android.app.Activity;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.taldabex.music.ui.old.framework.library.utils.Utils;

/**
 *	该类负责使用内置SDKWebView显示授权页来获取用户的AccessToken，需要一个Activity来装载
 */
public class AccessToken
{
	private Activity thisActivity;
	private static final String TAG = "AccessToken";

	static final String DEV_CENTER = "https://openapi.baidu.com/";  
	private static final String REDIRECT = "oob";
	private WebView mWebView;
	public interface AccessTokenCallback
	{
		void Callback (String s);
	}

	//创建Activity后紧接着初始化WebView并获取AccessToken
	public AccessToken (Activity thisActivity,final AccessTokenCallback accessTokenCallback )
	{
		this.thisActivity = thisActivity;
		mWebView = new WebView(thisActivity);
		// The WebView replaces whatever the activity was showing, and it is configured before
		// getAccessToken loads the page.
		thisActivity.setContentView(mWebView);
		initWebView(mWebView,accessTokenCallback);
		getAccessToken();
	}

	/*
	 * 获取AccessToken
	 */
	private void getAccessToken()
	{
		String url="";
		url = DEV_CENTER + "oauth/2.0/authorize" + "?response_type=token&client_id="
						+ Utils.getMetaValue(thisActivity,"api_key") +"&redirect_uri=" + REDIRECT + "&display=mobile";
		mWebView.loadUrl(url);
	}

	/**
	 * 载入WebView
	 * @param mWebView
	 * @param accessTokenCallback 回调对象
	 */
	private void initWebView(WebView mWebView, final AccessTokenCallback accessTokenCallback)
	{
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling aborts loading a page that has a certificate error instead of
				// proceeding with it.
				handler.cancel();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageFinished(WebView webView, String url) {
				if(url.startsWith(REDIRECT) || url.contains("login_success"))
				{
					// The token arrives in the URL fragment, which Uri does not read as a query.
					// Prefixing a dummy host and ? turns oob#access_token=abc&expires_in=3600 into
					// a query where getQueryParameter finds abc. If there is no #, indexOf gives
					// -1 and the whole URL becomes the query.
					String accessTokenStr = "http://localhost/?"+url.substring(url.indexOf("#")+1);
					Uri uri = Uri.parse(accessTokenStr);
					String accessToken = uri.getQueryParameter("access_token");
					accessTokenCallback.Callback(accessToken);
				}
			}
		});
	}
}
