/*
 * Holds one image folder's path and name, its image count, and up to four image paths. The name
 * has no setter and is derived only in setDir.
 */
package cn.taldabex.framework.library.widget.PhotoAlbum.bean;

/**
 * 用于存储文件夹中的图片信息.
 *
 */
public class ImageFloder {
	
	/**
	 * 图片的文件夹路径.
	 */
	private String dir;

	/**
	 * 第一张图片的路径.
	 */
	private String firstImagePath;
	
	private String twoPath;
	
	private String threePath;
	
	private String fourPath;

	/**
	 * 文件夹的名称.
	 */
	private String name;

	/**
	 * 图片的数量.
	 */
	private int count;

	public String getDir() {
		return dir;
	}

	public String getTwoImagePath() {
		return twoPath;
	}

	public String getThreeImagePath() {
		return threePath;
	}

	public String getFourImagePath() {
		return fourPath;
	}

	public void setDir(String dir) {
		this.dir = dir;
		// The name is the substring from the last slash, so it keeps the slash: /sdcard/DCIM gives
		// /DCIM. If there is no slash, lastIndexOf returns -1 and substring throws, and a null dir
		// throws before that.
		int lastIndexOf = this.dir.lastIndexOf("/");
		this.name = this.dir.substring(lastIndexOf);
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}
	
	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public void setTwoImagePath(String twoPath) {
		this.twoPath = twoPath;
	}

	public void setThreeImagePath(String threePath) {
		this.threePath = threePath;
	}

	public void setFourImagePath(String fourPath) {
		this.fourPath = fourPath;
	}

	public String getName() {
		return name;
	}
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
