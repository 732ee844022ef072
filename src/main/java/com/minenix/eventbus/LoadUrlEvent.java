package com.minenix.eventbus;

/**
 *  说明：加载地址
 */
public class LoadUrlEvent {
    /**
     * A page address or a "javascript:" call, loaded as given.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
