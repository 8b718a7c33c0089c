/*
 * Holds one launch-screen entry as six string fields with paired accessors that store values
 * unchanged; accessor names drop the f_ prefix, so f_art_id is read through getArtId.
 */
package cn.taldabex.music.ui.old.model;

/**
 * 启动页信息实体
 */
public class FlashInfo {
    private String f_id;

    private String f_art_id;

    private String f_title;

    /**
     * The type is kept as a string, and the class places no limit on its values.
     */
    private String f_type;

    private String f_picurl;

    private String f_url;
	public void setId(String f_id) {
		this.f_id = f_id;
	}
	public String getId() {
		return f_id;
	}

	public void setArtId(String f_art_id) {
		this.f_art_id = f_art_id;
	}
	public String getArtId() {
		return f_art_id;
	}

	public void setTitle(String f_title) {
		this.f_title = f_title;
	}
	public String getTitle() {
		return f_title;
	}

	public void setPicurl(String f_picurl) {
		this.f_picurl = f_picurl;
	}
	public String getPicurl() {
		return f_picurl;
	}

	public void setType(String f_type) {
		this.f_type = f_type;
	}
	public String getType() {
		return f_type;
	}

	public void setUrl(String f_url) {
		this.f_url = f_url;
	}
	public String getUrl() {
		return f_url;
	}
}
