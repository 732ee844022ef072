package com.minenix.eventbus;

/**
 *  说明：作品页上传录音标签事件
 */
public class DetailUploadRecorderEvent {
    /**
     * Filled by Gson from the page's JSON, so the field names are its keys: domId is the element
     * the label belongs to, dur the recording length in seconds, x and y its position.
     */
    private String domId;
    private int dur;
    private int x;
    private int y;

    public DetailUploadRecorderEvent() {
    }

    public String getDomId() {
        return domId;
    }

    public int getDur() {
        return dur;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
