package com.minenix.eventbus;

/**
 *  说明：显示图片处理界面
 */
public class ShowImageHandelEvent {
    /**
     * The page's JSON, which names the photo by "photoid".
     */
    private String data;

    public ShowImageHandelEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
