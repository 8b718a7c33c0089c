/*
 * Downloads the URL of an Mp3Info into local storage, either as byte ranges of one file fetched by
 * parallel threads or, for an .m3u8 playlist, as segments fetched one after another into
 * per-segment temp files. getDownloaderInfors must run first: through init() it probes the size,
 * preallocates the target files and builds the range list that download() turns into MyThread
 * workers. Workers share the volatile state field and post a Handler message for every chunk they
 * write. They stop reading once pause() sets PAUSE, and any failure in a worker calls pause() for
 * all of them.
 */
package cn.taldabex.music.ui.old.framework.library.net;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.model.Mp3Info;
import cn.taldabex.music.ui.old.service.MusicService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 负责下载,和断点续传
 * 断网都当成下载失败,需要用户自行继续下载
 */
public class Downloader {
    /**
     * Values for state: INIT until download() starts, DOWNLOADING while workers run, and PAUSE
     * after pause() or a worker failure. download() only refuses to start while DOWNLOADING, so a
     * paused downloader can be started again, and reset() returns it to INIT.
     */
    private static final int INIT = 1;
    private static final int DOWNLOADING = 2;
    private static final int PAUSE = 3;

    private Handler mHandler;

    /**
     * Volatile so that each worker thread sees a PAUSE written by another thread when it checks
     * after its next chunk.
     */
    private volatile int state = INIT;

    private String localfile;

    private int threadcount;//线程数

    private List<DownloadInfo> infos;

    /**
     * For a playlist this is the sum of the segments' Content-Length values; otherwise it is the
     * single file's Content-Length, which is -1 when the server sends none.
     */
    private int fileSize;

    private Mp3Info mp3Info;

    /**
     * Holds only the worker started last in download(), which is the one stop() interrupts.
     */
    private MyThread myThread;

    /**
     * The context is accepted but not stored.
     */
    public Downloader(Mp3Info info,  String localfile,int threadcount, Context context, Handler mHandler) {
        this.mp3Info = info;
        this.localfile = localfile;
        this.threadcount = threadcount;
        this.mHandler = mHandler;
    }

    public boolean isdownloading() {
        return state == DOWNLOADING;
    }

    /**
     * Call this before download(), because download() does nothing while infos is null. It probes
     * the size, preallocates the target file and returns progress starting at 0, or null when
     * the probe fails.
     */
    public LoadInfo getDownloaderInfors() {
        if (!init()) {
            return null;
        }
        // Integer division, so the last range takes the remainder. For example, fileSize 10 with 3
        // threads gives range 3 and the ranges 0-2, 3-5 and 6-9. threadcount must be at least 1,
        // because 0 throws ArithmeticException here.
        int range = fileSize / threadcount;
        infos = new ArrayList<DownloadInfo>();
        for (int i = 0; i < threadcount - 1; i++) {
            DownloadInfo info = new DownloadInfo(i, i * range, (i + 1) * range - 1, 0, mp3Info.getUrl());
            infos.add(info);
        }
        DownloadInfo info = new DownloadInfo(threadcount - 1,
                (threadcount - 1) * range, fileSize - 1, 0, mp3Info.getUrl());
        infos.add(info);

        // The second argument is the completed byte count, which starts at 0.
        LoadInfo loadInfo = new LoadInfo(fileSize, 0, mp3Info.getUrl());
        return loadInfo;
    }

    /**
     * The path is the app file directory plus tmp/ and the song id with a .tmp suffix. The app
     * file directory is resolved through the running MusicService instance.
     */
    public String getMusicTmpFile(Mp3Info mp3Info) {
        return Utils.getAppFilePath(MusicService.mService) +
                "tmp/" + mp3Info.getId() + ".tmp";
    }
    /**
     * Returns false on any exception, which makes getDownloaderInfors return null and leaves infos
     * unset.
     */
    private boolean init() {
        try {
            // The extension is everything from the last '.' of the URL, so a query string after it
            // defeats the match. A URL with no '.' makes substring(-1) throw, which ends in false.
            if (mp3Info.getUrl().substring(mp3Info.getUrl().lastIndexOf('.')).equals(".m3u8")){
                URL url = new URL(mp3Info.getUrl());
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(5 * 1000);
                con.setRequestMethod("GET");
                InputStream pis = con.getInputStream();
                String result = inputStream2String(pis);
                pis.close();
                con.disconnect();
                // Keeps the text from the first #EXTINF onward. A playlist without one makes
                // indexOf return -1, and the resulting exception ends in false.
                result = result.substring(result.indexOf("#EXTINF"));
                result = result.replaceAll("\n","");
                // After the newlines are removed, "#EXTINF:10,s1#EXTINF:10,s2" splits into
                // "#EXTINF:10", "s1#EXTINF:10" and "s2". Cutting from the first #EXT then yields
                // "", "s1" and "s2", and the empty piece is skipped. Segment lines must be
                // absolute URLs, because new URL rejects relative ones and init then fails.
                String[] tmp = result.split(",");
                for(int i=0;i<tmp.length;i++) {
                    String s = tmp[i];
                    String url2 = s.replaceFirst("#EXT.*", "");
                    if(!url2.equals("")) {
                        URL url3 = new URL(url2);
                        HttpURLConnection con2 = (HttpURLConnection) url3.openConnection();
                        con2.setConnectTimeout(5 * 1000);
                        con2.setRequestMethod("GET");
                        // getContentLength opens the connection. Each segment's length adds to
                        // fileSize, and its own temp file is sized to match.
                        fileSize += con2.getContentLength();
                        File file = new File(Utils.getM3U8TmpPath(url2));
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        RandomAccessFile randamfile = new RandomAccessFile(file, "rwd");
                        randamfile.setLength(con2.getContentLength());
                        randamfile.close();
                        con2.disconnect();
                    }
                }
            }else {
                //连接资源网络路径
                URL url = new URL(mp3Info.getUrl());
                //根据connection的url地址 打开一根网路管道
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(5 * 1000);
                con.setRequestMethod("GET");
                //获取文件大小
                fileSize = con.getContentLength();

                File file = new File(localfile);
                if (!file.exists()) {
                    file.createNewFile();
                }

                // Preallocating the whole length lets each worker seek to its own range and write
                // in parallel into the same file. A length of -1 makes setLength throw.
                RandomAccessFile randamfile = new RandomAccessFile(file, "rwd");
                randamfile.setLength(fileSize);
                randamfile.close();
                con.disconnect();
            }

        } catch (Exception e) {
            // A failed probe, or no length (setLength(-1) throws), leaves no ranges to build.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void download() {
        // Does nothing until getDownloaderInfors has succeeded. The DOWNLOADING check stops a
        // second call from starting a duplicate set of workers.
        if (infos != null) {
            if (state == DOWNLOADING) {
                return;
            }
            state = DOWNLOADING;
            for (DownloadInfo info : infos) {
                myThread = new MyThread(info.getThreadId(), info.getStartPos(),
                        info.getEndPos(), info.getCompeleteSize(),mp3Info);
                myThread.start();
            }
        }
    }

    private boolean isFirst(String url_addr){
        boolean ret = true;
        return ret;
    }

    public void delete(String url_addr) {
    }

    public void goNext(){
        Intent intent = new Intent();
        intent.setAction("cn.taldabex.music.service");
        intent.putExtra("msg", "NEXT");
    }

    /**
     * Writes the first source and then the second into destPath, replacing any existing content.
     * The try-with-resources blocks close every stream even when a read or write throws, and the
     * exception then reaches the caller.
     */
    public static void connect(String destPath, String src1Paht, String src2Path) throws Exception {
        File file = new File(destPath);
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            byte[] bytes = new byte[1024];
            int bytesNumRead = 0;
            try (BufferedInputStream bis1 = new BufferedInputStream(new FileInputStream(src1Paht))) {
                while ((bytesNumRead = bis1.read(bytes)) != -1) {
                    bos.write(bytes, 0, bytesNumRead);
                    bos.flush();
                }
            }
            try (BufferedInputStream bis2 = new BufferedInputStream(new FileInputStream(src2Path))) {
                while ((bytesNumRead = bis2.read(bytes)) != -1) {
                    bos.write(bytes, 0, bytesNumRead);
                    bos.flush();
                }
            }
        }
    }

    /**
     * Workers check state only after writing a chunk, so each stops after its current write and
     * message. The bytes written so far stay in the file.
     */
    public void pause() {
        state = PAUSE;
    }

    public void reset() {
        state = INIT;
    }

    /**
     * Clearing the field before the interrupt makes a repeated stop() return at once. Only the
     * worker started last is interrupted.
     */
    public void stop() {
        if(myThread==null)return;
        MyThread tmp = myThread;
        myThread = null;
        tmp.interrupt();
    }

    /**
     * One worker per DownloadInfo. It fetches the range from startPos to endPos, or for a playlist
     * it fetches the segments.
     */
    public class MyThread extends Thread {
        private int threadId;
        private int startPos;
        private int endPos;
        private int compeleteSize;
        private Mp3Info mp3Info;

        public MyThread(int threadId, int startPos, int endPos, int compeleteSize, Mp3Info mp3Info) {
            this.threadId = threadId;
            this.startPos = startPos;
            this.endPos = endPos;
            this.compeleteSize = compeleteSize;
            this.mp3Info = mp3Info;
        }

        @Override
        public void run() {
            // Resets any completed count passed in, so every start fetches its range from startPos
            // again.
            compeleteSize = 0;
            if (mp3Info.getUrl().substring(mp3Info.getUrl().lastIndexOf('.')).equals(".m3u8")) {
                // Only worker 0 handles a playlist and the other workers return, so the segments
                // download one after another whatever threadcount is.
                if (threadId != 0) return;
                HttpURLConnection con = null;
                RandomAccessFile randamfile = null;
                InputStream is = null;
                try {
                    URL url = new URL(mp3Info.getUrl());
                    con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(5 * 1000);
                    con.setRequestMethod("GET");
                    String result = inputStream2String(con.getInputStream());
                    // fails on a playlist without the expected header
                    result.substring(result.indexOf("#EXT-X-TARGETDURATION:")+22,result.indexOf("#EXTINF"));
                    result = result.substring(result.indexOf("#EXTINF"));
                    result = result.replaceAll("\n","");
                    // Removes each "#EXTINF:duration" up to its comma, then the end tag, then the
                    // leading comma. For example, "#EXTINF:10,s1#EXTINF:10,s2#EXT-X-ENDLIST"
                    // becomes "s1,s2", which splits into the segment URLs.
                    result = result.replaceAll("#EXTINF:[^,]*","");
                    result = result.replaceAll("#EXT-X-ENDLIST","");
                    result = result.substring(1,result.length());
                    String[] tmp = result.split(",");
                    // The segment list is stored on mp3Info, whose object travels in every
                    // progress message.
                    mp3Info.setM3U8File(tmp);
                    for(int i=0;i<tmp.length;i++){
                        String s = tmp[i];
                        String url2 = s;
                        if(url2.equals(""))continue;
                        URL url3 = new URL(url2);
                        con = (HttpURLConnection) url3.openConnection();
                        con.setConnectTimeout(5 * 1000);
                        con.setRequestMethod("GET");
                        // Each segment goes into the temp file that init sized for it, written
                        // from offset 0.
                        randamfile = new RandomAccessFile(Utils.getM3U8TmpPath(url2),"rwd");
                        is = con.getInputStream();
                        byte[] buffer = new byte[4096];
                        int length = -1;
                        while ((length = is.read(buffer)) != -1) {
                            randamfile.write(buffer, 0, length);
                            compeleteSize += length;

                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = mp3Info;
                            // arg1 carries only this chunk's byte count, not a running total, so
                            // the receiver must add the counts up. arg2 is the segment index here
                            // and 0 for a plain file.
                            msg.arg1 = length;
                            msg.arg2 = i;
                            mHandler.sendMessage(msg);
                            // Returning here still runs the finally block that closes the stream
                            // and connection.
                            if (state == PAUSE) {
                                return;
                            }
                        }
                        is.close();
                        randamfile.close();
                        con.disconnect();
                    }
                } catch (Exception e) {
                    // Calling pause() sets the shared state, so every other worker stops after its
                    // next chunk.
                    pause();
                    delete(mp3Info.getUrl());
                    goNext();
                } finally {
                    try {
                        is.close();
                        randamfile.close();
                        con.disconnect();
                    } catch (Exception e) {
                        pause();
                        delete(mp3Info.getUrl());
                        goNext();
                    }
                }
            } else {
                HttpURLConnection con = null;
                RandomAccessFile randamfile = null;
                InputStream is = null;
                try {
                    URL url = new URL(mp3Info.getUrl());
                    con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(5 * 1000);
                    con.setRequestMethod("GET");
                    // The Range bounds are inclusive: startPos 3 and endPos 5 with nothing
                    // completed ask for "bytes=3-5", which is 3 bytes. The seek below uses the
                    // same offset so the bytes land where they belong.
                    con.setRequestProperty("Range", "bytes=" + (startPos + compeleteSize) + "-" + endPos);
                    randamfile = new RandomAccessFile(localfile, "rwd");
                    randamfile.seek(startPos + compeleteSize);
                    is = con.getInputStream();
                    // With several workers, a 200 reply carrying the whole body would be written
                    // at each worker's offset, so only 206 is accepted. A single worker's range is
                    // the whole file, so a 200 reply is fine for it.
                    if (threadcount > 1 && con.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        throw new IOException("range not honoured");
                    }
                    byte[] buffer = new byte[4096];
                    int length = -1;
                    while ((length = is.read(buffer)) != -1) {
                        randamfile.write(buffer, 0, length);
                        compeleteSize += length;

                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = mp3Info;
                        msg.arg1 = length;
                        msg.arg2 = 0;
                        mHandler.sendMessage(msg);
                        if (state == PAUSE) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    pause();
                    delete(mp3Info.getUrl());
                    goNext();
                } finally {
                    try {
                        // The null checks cover a failure that happens before the connection, file
                        // or stream has been opened.
                        if (is != null) is.close();
                        if (randamfile != null) randamfile.close();
                        if (con != null) con.disconnect();
                    } catch (Exception e) {
                        pause();
                        delete(mp3Info.getUrl());
                        goNext();
                    }
                }
            }
        }
    }
    private native static String stringFromJNI(String host,String channelID,String cookies);
    /**
     * Reads until the end of the stream and leaves closing it to the caller. Each chunk of up to
     * 4096 bytes is decoded separately with the platform default charset.
     */
    public String inputStream2String(InputStream inputStream) throws IOException {
        StringBuffer buffer = new StringBuffer();
        byte[] bbuf = new byte[4096];
        int len = -1;
        while ((len = inputStream.read(bbuf)) != -1) {
            buffer.append(new String(bbuf, 0, len));
        }
        return buffer.toString();
    }

}
