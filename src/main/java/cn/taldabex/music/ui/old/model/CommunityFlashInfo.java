/*
 * Holds one community banner entry as eleven string fields, each paired with a getter and setter
 * named after the raw field, such as getF_title for f_title. Setters store values without checks,
 * so null and empty strings pass through.
 */
package cn.taldabex.music.ui.old.model;

public class CommunityFlashInfo {

    private String f_id;

    private String f_art_id;

    private String f_from;

    /**
     * The hide flag is a string, so any check on it compares text and must handle null separately.
     */
    private String f_hide;

    private String f_img;

    /**
     * The order value is text, so sorting on it as a string puts "10" before "9"; parse it to a
     * number before comparing.
     */
    private String f_orderby;

    /**
     * The province is kept as free text with no validation.
     */
    private String f_province;

    private String f_serialize;

    private String f_title;

    private String f_type;

    private String f_picurl;

	public String getF_picurl() {
		return f_picurl;
	}

	public void setF_picurl(String f_picurl) {
		this.f_picurl = f_picurl;
	}

	public String getF_art_id() {
        return f_art_id;
    }

    public void setF_art_id(String f_art_id) {
        this.f_art_id = f_art_id;
    }

    public String getF_from() {
        return f_from;
    }

    public void setF_from(String f_from) {
        this.f_from = f_from;
    }

    public String getF_hide() {
        return f_hide;
    }

    public void setF_hide(String f_hide) {
        this.f_hide = f_hide;
    }

    public String getF_id() {
        return f_id;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public String getF_img() {
        return f_img;
    }

    public void setF_img(String f_img) {
        this.f_img = f_img;
    }

    public String getF_orderby() {
        return f_orderby;
    }

    public void setF_orderby(String f_orderby) {
        this.f_orderby = f_orderby;
    }


    public String getF_province() {
        return f_province;
    }

    public void setF_province(String f_province) {
        this.f_province = f_province;
    }

    public String getF_serialize() {
        return f_serialize;
    }

    public void setF_serialize(String f_serialize) {
        this.f_serialize = f_serialize;
    }

    public String getF_title() {
        return f_title;
    }

    public void setF_title(String f_title) {
        this.f_title = f_title;
    }

    public String getF_type() {
        return f_type;
    }

    public void setF_type(String f_type) {
        this.f_type = f_type;
    }

}
