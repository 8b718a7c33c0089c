/*
 * Holds a knowledge record with five string fields (id, art id, title, body and type), stored and
 * returned unchanged by paired accessors. It has the same shape as KnowledgeInfo without the from
 * and url fields.
 */
package cn.taldabex.music.ui.old.model;

/**
 * 知识综合信息实体
 */
public class KnowledgeZQInfo {
    private String f_id;

    private String f_art_id;

    private String f_title;

    private String f_body;

    private String f_type;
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

	public void setBody(String f_body) {
		this.f_body = f_body;
	}
	public String getBody() {
		return f_body;
	}

	public void setType(String f_type) {
		this.f_type = f_type;
	}
	public String getType() {
		return f_type;
	}
}
