/*
 * Describes one track: its id, name, URL, size, file, M3U8 segment list, cover and download id,
 * plus boolean flags for playing, downloaded and checked state. setUrl cleans the URL as it is
 * stored. Equality and hashing rest on id alone, so two instances with the same id count as the
 * same track in sets and maps.
 */
package cn.taldabex.music.ui.old.model;

public class Mp3Info {
	public Mp3Info() {

	}
    private int no;
	private String id;

	private String name;

	private String url;

	private String musicSize;
	private String file;

    /**
     * is m3u8 file
     */
    private String[] m3u8_file;
	/**
	 * is playing music
	 */
	private boolean isPlaying = false;

	/**
	 * is already download
	 */
	private boolean isDownload = false;

	/**
	 * is check the music file
	 */
	private boolean isCheck = false;

	/**
	 * is the music cover picture.
	 */
	private String musicCover;

	/**
	 * is the music download id.
	 */
	private int downloadId;

	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}

	public void setFile(String file) {
		this.file = file;
	}
	public String getFile() {
		return file;
	}

	public void setMusicSize(String musicSize) {
		this.musicSize = musicSize;
	}
	public String getMusicSize() {
		return musicSize;
	}

	public void setUrl(String url) {
		url=url.replaceAll("\\\\","");
		url=url.replaceAll("\r","");
		url=url.replaceAll("amp;","");
		this.url = url;
	}
	public String getUrl() {
		return url;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
	public boolean getPlaying() {
		return isPlaying;
	}

	public void setM3U8File(String[] m3u8_file) {
		this.m3u8_file = m3u8_file;
	}
	public String[] getM3U8File() {
		return m3u8_file;
	}

	public boolean getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	public boolean getIsCheck() {
		return isCheck;
	}

	public void setMusicCover(String musicCover) {
		this.musicCover = musicCover;
	}
	public String getMusicCover() {
		return musicCover;
	}

	public void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
	}
	public int getDownloadId() {
		return downloadId;
	}
	public void setNo(int no) {
		this.no = no;
	}
	public int getNo() {
		return no;
	}
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Mp3Info mp3 = (Mp3Info) o;

		// This dereferences this.id, so the receiver's id must be set; a null id on the argument
		// simply compares unequal.
		return this.id.equals(mp3.id);

	}

	@Override
	public int hashCode() {
		// Matches equals: the same id gives the same hash, and a null id hashes to 0.
		return id != null ? id.hashCode() : 0;
	}
}
