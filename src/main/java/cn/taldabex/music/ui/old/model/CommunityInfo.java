/*
 * Holds one post category as eight string fields and an int istop, with getters and setters named
 * after the raw fields and a toString that prints every field in declaration order.
 */
package cn.taldabex.music.ui.old.model;

/**
 * 帖子的分类实体
 */
public class CommunityInfo {
    private String f_description;

    private String f_id;

    private String f_parent_id;

    /**
     * Review, thread and today-review counts are stored as strings, so arithmetic or numeric
     * sorting needs parsing and must cope with null or non-numeric text.
     */
    private String f_reviews;

    private String f_rule;

    private String f_threads;

    private String f_todayreviews;
    /**
     * sp表示是否SP圈 1：是Sp圈 0或null:普通圈
     */
    private String f_sp;
    /**
     * 小区封面图片
     */
    private String f_picurl;

	public String getF_picurl() {
		return f_picurl;
	}

	public void setF_picurl(String f_picurl) {
		this.f_picurl = f_picurl;
	}

	public String getF_sp() {
		return f_sp;
	}

	public void setF_sp(String f_sp) {
		this.f_sp = f_sp;
	}

    /**
     * istop is a primitive int declared among the accessors; it defaults to 0 when never set,
     * while the string fields default to null.
     */
    private int istop;

	public String getF_description() {
		return f_description;
	}

	public void setF_description(String f_description) {
		this.f_description = f_description;
	}

	public String getF_id() {
		return f_id;
	}

	public void setF_id(String f_id) {
		this.f_id = f_id;
	}

	public String getF_parent_id() {
		return f_parent_id;
	}

	public void setF_parent_id(String f_parent_id) {
		this.f_parent_id = f_parent_id;
	}

	public String getF_reviews() {
		return f_reviews;
	}

	public void setF_reviews(String f_reviews) {
		this.f_reviews = f_reviews;
	}

	public String getF_rule() {
		return f_rule;
	}

	public void setF_rule(String f_rule) {
		this.f_rule = f_rule;
	}

	public String getF_threads() {
		return f_threads;
	}

	public void setF_threads(String f_threads) {
		this.f_threads = f_threads;
	}

	public String getF_todayreviews() {
		return f_todayreviews;
	}

	public void setF_todayreviews(String f_todayreviews) {
		this.f_todayreviews = f_todayreviews;
	}

	public int getIstop() {
		return istop;
	}

	public void setIstop(int istop) {
		this.istop = istop;
	}

	/**
	 * Concatenates every field, including istop and the f_sp flag; a null field prints as the text
	 * "null", for example "f_sp=null".
	 */
	@Override
	public String toString() {
		return "CommunityInfo [f_description=" + f_description + ", f_id="
				+ f_id + ", f_parent_id=" + f_parent_id + ", f_reviews="
				+ f_reviews + ", f_rule=" + f_rule + ", f_threads=" + f_threads
				+ ", f_todayreviews=" + f_todayreviews + ", f_sp=" + f_sp
				+ ", f_picurl=" + f_picurl + ", istop=" + istop + "]";
	}

}
