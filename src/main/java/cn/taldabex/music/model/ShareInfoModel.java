package cn.taldabex.music.model;

/**
 * Reply of GetShareInfo: error 0 means info holds what to share, otherwise msg says why not.
 */
public class ShareInfoModel {

    int error;

    String msg;

    ShareData info;

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public ShareData getInfo() {
        return info;
    }

    public static class ShareData {

        String title;

        String content;

        String url;

        String picurl;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public String getPicurl() {
            return picurl;
        }
    }
}
