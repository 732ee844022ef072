package com.minenix.eventbus;

/**
 *  说明：生成预览页的回调
 */
public class PreviewCallbackEvent {
    /**
     * The preview HTML the page sent back.
     */
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
