/*
 * Carries an album's short name and full path, its image count, and up to four image paths.
 */
package cn.taldabex.framework.library.widget.PhotoAlbum.bean;

public class ImageHolder {
	
	//一级图片信息
	private String ParentName;
	private int count;
	//相册的路径
	private String Path;
	
	private String firstImagePath;
	private String twoPath;
	private String threePath;
	private String fourPath;
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getParentName() {
		return ParentName;
	}
	public void setParentName(String parentName) {
		// The full string is kept as Path, and the part from the last slash, slash included,
		// becomes ParentName: /sdcard/Pictures gives /Pictures. A string with no slash makes
		// substring(-1) throw.
		int lastIndexOf = parentName.lastIndexOf("/");
		this.ParentName = parentName.substring(lastIndexOf);
		this.Path = parentName;
	}
	
	public String getPath() {
		return Path;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}
	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}
	public String getTwoPath() {
		return twoPath;
	}
	public void setTwoPath(String twoPath) {
		this.twoPath = twoPath;
	}
	public String getThreePath() {
		return threePath;
	}
	public void setThreePath(String threePath) {
		this.threePath = threePath;
	}
	public String getFourPath() {
		return fourPath;
	}
	public void setFourPath(String fourPath) {
		this.fourPath = fourPath;
	}
	public ImageHolder() {
		super();
	}
	/**
	 * Unlike setParentName, this stores parentName as given, without trimming it to the last slash
	 * and without setting Path, which stays null.
	 */
	public ImageHolder(String parentName,String firstImagePath,String twoPath,
			String threePath,String fourPath,
			int count) {
		super();
		this.ParentName = parentName;
		this.firstImagePath = firstImagePath;
		this.twoPath = twoPath;
		this.threePath = threePath;
		this.fourPath = fourPath;
		this.count = count;
	}
}
