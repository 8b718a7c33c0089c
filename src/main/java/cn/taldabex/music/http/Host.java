package cn.taldabex.music.http;

@SuppressWarnings("all")
public abstract class Host {

    //true 预览主机  false 正式主机
    public static boolean isDebug = false;
    /**
     * These two links and AppURL ignore isDebug and always point at the same host.
     */
    public static String  PRIVACY_URL = server("https://app.service-one.example/app/privacy_music.html");
    public static String  AGREEMENT_URL = server("https://app.service-one.example/app/agreement.html");

    public static String AppURL() {
        String URL = "https://app.service-one.example/";
        return server(URL);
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
        return server(musicAppUrl);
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
        return server(BbsUrl);
    }

    /**
     * 登录接口地址
     */
    public static String LoginAPIURI() {
        String LoginURL;
        if (!isDebug) {
            LoginURL="https://mobile.portal-one.example/user/oauth/authorize.php?redirect=";
        } else {
            LoginURL = "https://mobile.portal-two.example/user/oauth/authorize.php?redirect=";
        }
        return server(LoginURL);
    }

    public static String YSURL() {
        String YSURL;
        YSURL = "http://mobile.portal-three.example/muying/ys/";
        return server(YSURL);
    }

    /**
     * 是否在测试环境
     *
     * @return true测试环境，false为生产环境
     */
    public static boolean debug() {
        return isDebug;
    }

    /**
     * With the system property music.server set (a base URL such as http://127.0.0.1:8080/), the
     * URL keeps its path and query but goes to that server; unset, the URL stays as it is.
     */
    public static String server(String url) {
        String base = System.getProperty("music.server");
        if (base == null || base.isEmpty()) return url;
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return (base.endsWith("/") ? base : base + "/") + url.substring(path + 1);
    }

}
