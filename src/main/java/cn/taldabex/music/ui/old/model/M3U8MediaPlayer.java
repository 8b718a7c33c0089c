/*
 * Pairs an Android MediaPlayer reference with an M3U8 file path; it only stores both and never
 * prepares, starts or releases the player.
 */
package cn.taldabex.music.ui.old.model;

import android.media.MediaPlayer;

public class M3U8MediaPlayer {

	private String m3u8_file;
	private MediaPlayer m3u8MediaPlayer = null;
	public void setM3U8MediaPlayers(MediaPlayer m3u8MediaPlayer) {
		this.m3u8MediaPlayer = m3u8MediaPlayer;
	}
	public MediaPlayer getM3U8MediaPlayer() {
		return m3u8MediaPlayer;
	}

	public void setM3U8File(String m3u8_file) {
		this.m3u8_file = m3u8_file;
	}
	public String getM3U8File() {
		return m3u8_file;
	}
}
