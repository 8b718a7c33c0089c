package server;

import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Replacement server (stands in for the app's own servers): the plain web pages the app opens in a
 * WebView: privacy and agreement pages, the service (yuesao) page, ad pages, the login bridge and
 * the captcha page.
 */
class Pages {

    /** HTML for the path, "redirect:URL", "json:TEXT", or null when there is no such page. */
    static String page(Store st, String path, Req r, HttpExchange ex) {
        Map<String, Object> pages = st.obj("pages");
        switch (path) {
            case "/app/privacy_music.html":
                return html("隐私政策", Store.s(pages, "privacy"));
            case "/app/agreement.html":
                return html("用户协议", Store.s(pages, "agreement"));
            case "/muying/ys/":
            case "/muying/ys":
                return html("月嫂服务", Store.s(pages, "yuesao"));
            case "/user/oauth/authorize.php":
                return authorize(st, r);
            case "/comm/captcha/index":
                return captcha(r);
            case "/comm/captcha/verify":
                return verify(st, r);
            default:
                break;
        }
        if (path.startsWith("/page/ad/")) {
            Map<String, Object> ad = st.find("ads", Store.toInt(path.substring(9), -1));
            return ad == null ? null : html(Store.s(ad, "title"), Store.s(ad, "html"));
        }
        if (path.startsWith("/page/")) {
            // Share and download links: a page naming what was shared.
            return html("孕期音乐", "<p>" + path.substring(6) + "</p>");
        }
        return null;
    }

    /** The login bridge: a valid session is sent on to the redirect target. */
    private static String authorize(Store st, Req r) {
        String redirect = r.get("redirect");
        if (st.session(r) == null) {
            return html("请先登录", "<p>登录信息无效，请先登录。</p>");
        }
        if (redirect.isEmpty()) return html("已登录", "<p>已登录</p>");
        return "redirect:" + redirect;
    }

    /**
     * A captcha stand-in: the button asks the server to verify, which sends the SMS code to the
     * phone (the app sends no SMS request of its own after the captcha), then hands the result to
     * the app's JS bridge.
     */
    private static String captcha(Req r) {
        String phone = r.get("phone").replaceAll("[^0-9]", "");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>安全验证</title></head><body>"
                + "<p>请点击按钮完成验证：" + phone + "</p>"
                + "<button id=\"verify\" onclick=\"var x=new XMLHttpRequest();x.open('GET','verify?phone=" + phone + "',false);x.send();"
                + "if(window.NxhCodeInterface){NxhCodeInterface.getVerifyResult(x.responseText);}\">验证</button></body></html>";
    }

    /** JSON for the captcha page: a verify token, after the SMS code went out. */
    private static String verify(Store st, Req r) {
        String phone = r.get("phone");
        if (!phone.matches("1\\d{10}")) return "json:{\"error\":1,\"msg\":\"请输入正确的手机号\"}";
        st.sendSmsCode(phone);
        return "json:{\"error\":0,\"verify\":\"" + st.token(8) + "\",\"phone\":\"" + phone + "\"}";
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }
}
