/*
 * Holds one activity record as nine string fields with paired accessors that copy values in and
 * out unchanged, so null, empty or malformed text passes straight through.
 */
package cn.taldabex.music.ui.old.model;

/**
 * 活动信息实体
 */
public class ActivityInfo {
    private String f_id;

    private String f_art_id;

    private String f_title;

    private String f_body;


    private String f_address;

    /**
     * The flag is kept as text rather than a boolean, so callers compare string values themselves,
     * and a null here is distinct from any set value.
     */
    private String f_is_address;

    /**
     * The start time is stored as an unparsed string, and no format is enforced when it is set.
     */
    private String f_startime;

    private String f_type;

    private String f_from;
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

	public void setAddress(String f_address) {
		this.f_address = f_address;
	}
	public String getAddress() {
		return f_address;
	}

	public void setIsAddress(String f_is_address) {
		this.f_is_address = f_is_address;
	}
	public String getIsAddress() {
		return f_is_address;
	}

	public void setStartime(String f_startime) {
		this.f_startime = f_startime;
	}
	public String getStartime() {
		return f_startime;
	}

	public void setType(String f_type) {
		this.f_type = f_type;
	}
	public String getType() {
		return f_type;
	}

	public void setFrom(String f_from) {
		this.f_from = f_from;
	}
	public String getFrom() {
		return f_from;
	}
}
