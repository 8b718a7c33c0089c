package cn.taldabex.music.ui.old.model;

public class DownInfo {

	/**
	 * is the music download id.
	 */
	public long downloadId;
	/**
	 * is the music info.
	 */
	public Mp3Info mp3;
	/**
	 * The field is public, so a direct write and this setter change the same value.
	 */
	public void setMp3(Mp3Info mp3) {
		this.mp3 = mp3;
	}
	public Mp3Info getMp3() {
		return mp3;
	}
	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}
	public long getDownloadId() {
		return downloadId;
	}
}
