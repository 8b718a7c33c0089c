/*
 * Public-field record with id, name, description, picture URL and count, and no accessors.
 */
package cn.taldabex.music.ui.old.model;

public class AlbumSpecial {
	public int f_id;
	public String f_name;
	public String f_desc;
	public String f_picurl;
	public int f_num;
}
