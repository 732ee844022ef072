package com.minenix.eventbus;

/**
 *  说明：音乐下载进度事件
 */
public class DownLoadMusicInfoEvent {
    /**
     * id is the downloaded item's id. progress is 0..100 while downloading, 101 when done and -1
     * when the download failed.
     */
    private int id;
    private int progress;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
