/*
 * Holds one app entry, an int id with title, description, picture URL and link URL strings, each
 * stored and returned unchanged by a paired getter and setter.
 */
package cn.taldabex.music.ui.old.model;

/**
 * 应用信息实体
 */
public class APPInfo {
    /**
     * An id that was never set reads as 0, not null, because the field is a primitive.
     */
    private int f_id;
	private String f_title;
	private String f_description;
	private String picurl;
	private String f_url;
	public void setId(int f_id) {
		this.f_id = f_id;
	}
	public int getId() {
		return f_id;
	}

	public void setTitle(String f_title) {
		this.f_title = f_title;
	}
	public String getTitle() {
		return f_title;
	}

	public void setDescription(String f_description) {
		this.f_description = f_description;
	}
	public String getDescription() {
		return f_description;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public String getPicurl() {
		return picurl;
	}

	public void setUrl(String f_url) {
		this.f_url = f_url;
	}
	public String getUrl() {
		return f_url;
	}
}
