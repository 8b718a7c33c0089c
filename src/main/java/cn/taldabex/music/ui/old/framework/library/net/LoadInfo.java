package cn.taldabex.music.ui.old.framework.library.net;

/**
 * Progress of one download in Downloader: complete of fileSize bytes of url.
 */
public class LoadInfo {
    private int fileSize;
    private int complete;
    private String url;

    public LoadInfo(int fileSize, int complete, String url) {
        this.fileSize = fileSize;
        this.complete = complete;
        this.url = url;
    }
}
