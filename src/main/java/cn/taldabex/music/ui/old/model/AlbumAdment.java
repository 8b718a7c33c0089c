/*
 * Bare record of public fields with no accessors; callers read and write the fields directly.
 */
package cn.taldabex.music.ui.old.model;

public class AlbumAdment {
	public int f_key;
	public int f_art_id;
	public String f_title;
	public String f_from;
	public String f_picurl;
}
