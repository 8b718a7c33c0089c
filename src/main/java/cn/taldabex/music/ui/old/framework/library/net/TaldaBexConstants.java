/*
 * Holds wx and qq app identifiers and keys, plus three distinct int codes, 200 to 202, for
 * initial, refresh and load-more data requests.
 */
package cn.taldabex.music.ui.old.framework.library.net;

public class TaldaBexConstants {
    public static final String wx_app_id = "YOUR_WX_APP_ID";
    public static final String wx_app_secret = "YOUR_WX_APP_SECRET";

    public static final String qq_app_id = "YOUR_QQ_APP_ID";
    public static final String qq_app_key = "YOUR_QQ_APP_KEY";

    public static final int GET_INIT_DATA = 200;
    public static final int GET_REFRESH_DATA = 201;
    public static final int GET_LOADMORE_DATA = 202;

}
