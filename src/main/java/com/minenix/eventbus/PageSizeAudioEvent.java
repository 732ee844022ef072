/*
 * Event object carrying two ints, a page count and an audio id; both stay 0 until their setters
 * run.
 */
package com.minenix.eventbus;

/**
 *  说明：编辑页加载完成，返回页数和音乐ID
 */
public class PageSizeAudioEvent {
    private int pageSize;
    private int audioId;

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getAudioId() {
        return audioId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }
}
