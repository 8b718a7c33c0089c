/*
 * Holds one wish: an int id, a name, content and an HTML string, each set and read unchanged
 * through paired accessors.
 */
package cn.taldabex.music.ui.old.model;

/**
 * 许愿信息实体
 */
public class WishInfo {
    private int f_id;

    private String f_wish_name;

    private String f_content;

    /**
     * The accessors for sHTML are setHTML and getHTML; nothing here escapes or validates the
     * markup.
     */
    private String sHTML;

	public void setId(int f_id) {
		this.f_id = f_id;
	}
	public int getId() {
		return f_id;
	}

	public void setWishName(String f_wish_name) {
		this.f_wish_name = f_wish_name;
	}
	public String getWishName() {
		return f_wish_name;
	}

	public void setContent(String f_content) {
		this.f_content = f_content;
	}
	public String getContent() {
		return f_content;
	}

	public void setHTML(String sHTML) {
		this.sHTML = sHTML;
	}
	public String getHTML() {
		return sHTML;
	}
}
