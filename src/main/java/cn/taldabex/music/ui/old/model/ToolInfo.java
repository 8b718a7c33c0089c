/*
 * Holds one tool entry: an int id and type plus name, description and picture URL strings, each
 * stored and returned unchanged through paired accessors.
 */
package cn.taldabex.music.ui.old.model;

/**
 * 工具信息实体
 */
public class ToolInfo {
    private int f_id;
	private String f_name;
	private String f_description;
	private String f_picurl;
	/**
	 * The type is a primitive int, so an unset type reads as 0.
	 */
	private int f_type;
	public void setId(int f_id) {
		this.f_id = f_id;
	}
	public int getId() {
		return f_id;
	}

	public void setName(String f_name) {
		this.f_name = f_name;
	}
	public String getName() {
		return f_name;
	}
	public void setDescription(String f_description) {
		this.f_description = f_description;
	}
	public String getDescription() {
		return f_description;
	}

	public void setPicurl(String f_picurl) {
		this.f_picurl = f_picurl;
	}
	public String getPicurl() {
		return f_picurl;
	}

	public void setType(int f_type) {
		this.f_type = f_type;
	}
	public int getType() {
		return f_type;
	}
}
