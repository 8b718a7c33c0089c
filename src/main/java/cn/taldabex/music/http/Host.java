package cn.taldabex.music.http;

@SuppressWarnings("all")
public abstract class Host {

    //true 预览主机  false 正式主机
    public static boolean isDebug = false;
    /**
     * These two links and AppURL ignore isDebug and always point at the same host.
     */
    public static String  PRIVACY_URL = "https://app.service-one.example/app/privacy_music.html";
    public static String  AGREEMENT_URL = "https://app.service-one.example/app/agreement.html";

    public static String AppURL() {
        String URL = "https://app.service-one.example/";
        return URL;
    }

    /**
     * 主要接口
     */
    public static String getMusicAppUrl(){
        String musicAppUrl;
        if (!isDebug){
        /*  正式     */
            musicAppUrl = "https://app.service-one.example/index.php?action=";
        }else {
        /*  测试     */
            musicAppUrl = "https://app.service-two.example/index.php?action=";
        }
        return musicAppUrl;
    }

    /**
     * 论坛接口
     */
    public static String getBbsUrl(){
        String BbsUrl;
        if (!isDebug){
            /*正式环境*/
            BbsUrl = "https://forum.service-one.example/index.php?action=";
        }else {
            /*测试环境*/
            BbsUrl = "https://forum.service-two.example/index.php?action=";
        }
        return BbsUrl;
    }

    /**
     * 登录接口地址
     */
    public static String LoginAPIURI() {
        String LoginURL;
        if (!isDebug) {
            LoginURL="http://mobile.portal-one.example/user/oauth/authorize.php?redirect=";
        } else {
            LoginURL = "http://mobile.portal-two.example/user/oauth/authorize.php?redirect=";
        }
        return LoginURL;
    }

    public static String YSURL() {
        String YSURL;
        YSURL = "http://mobile.portal-three.example/muying/ys/";
        return YSURL;
    }

    /**
     * 是否在测试环境
     *
     * @return true测试环境，false为生产环境
     */
    public static boolean debug() {
        return isDebug;
    }

}
