/*
 * Packs share details into a Bundle under fixed keys: url and content always, then imageid, or
 * imageurl with an optional title and platform.
 */
package cn.taldabex.music.ui.old.framework.library.utils;

import android.os.Bundle;

//弹出分享
public class ShareContent {
	/**
	 * Takes a drawable resource id rather than an image URL, stored as an int under imageid.
	 */
	public static Bundle setShareContent(String string,String url,int image) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("content", string);
		bundle.putInt("imageid", image);
		return (bundle);
	}
	
	/**
	 * Keys for omitted values are not put, so readers get a missing key, not an empty string.
	 */
	public static Bundle setShareContent(String string,String url,String iamgeurl) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("content", string);
		bundle.putString("imageurl", iamgeurl);
		return (bundle);
	}
	
	public static Bundle setShareContent(String string,String url,String title,String iamgeurl) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("content", string);
		bundle.putString("title", title);
		bundle.putString("imageurl", iamgeurl);
		return (bundle);
	}
	
	public static Bundle setShareContent(String string,String url,String title,String iamgeurl,String platformname) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("content", string);
		bundle.putString("title", title);
		bundle.putString("imageurl", iamgeurl);
		bundle.putString("platform", platformname);
		return (bundle);
	}
}
