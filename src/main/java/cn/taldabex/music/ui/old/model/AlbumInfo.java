/*
 * Holds one album record: five int fields and six string fields, each exposed by a getter and
 * setter that store the value as given.
 */
package cn.taldabex.music.ui.old.model;

public class AlbumInfo {
    /**
     * Int fields default to 0, so an unset id, count or parent id reads as 0 and cannot be told
     * apart from an explicit 0.
     */
    private int f_id;

    private int  f_num;

    private int  f_commend;

    private int  f_parent_id;

    /**
     * The time value is kept as a 32-bit int, and the class applies no unit or conversion to it.
     */
    private int  f_timefield;

    private String  f_name;

    private String  f_desc;

    private String  f_type;

    private String  f_picurl;

    private String  f_img;

    private String  f_code;
	public void setId(int f_id) {
		this.f_id = f_id;
	}
	public int getId() {
		return f_id;
	}

	public void setNum(int f_num) {
		this.f_num = f_num;
	}
	public int getNum() {
		return f_num;
	}

	public void setCommend(int f_commend) {
		this.f_commend = f_commend;
	}
	public int getCommend() {
		return f_commend;
	}

	/**
	 * Accessor names drop the f_ prefix and camel-case the rest, so f_parent_id is reached through
	 * setParentId and getParentId.
	 */
	public void setParentId(int f_parent_id) {
		this.f_parent_id = f_parent_id;
	}
	public int getParentId() {
		return f_parent_id;
	}

	public void setTimefield(int f_timefield) {
		this.f_timefield = f_timefield;
	}
	public int getTimefield() {
		return f_timefield;
	}

	public void setCode(String f_code) {
		this.f_code = f_code;
	}
	public String getCode() {
		return f_code;
	}

	public void setName(String f_name) {
		this.f_name = f_name;
	}
	public String getName() {
		return f_name;
	}

	public void setDesc(String f_desc) {
		this.f_desc = f_desc;
	}
	public String getDesc() {
		return f_desc;
	}

	public void setPicurl(String f_picurl) {
		this.f_picurl = f_picurl;
	}
	public String getPicurl() {
		return f_picurl;
	}

	public void setImg(String f_img) {
		this.f_img = f_img;
	}
	public String getImg() {
		return f_img;
	}

	public void setType(String f_type) {
		this.f_type = f_type;
	}
	public String getType() {
		return f_type;
	}
}
