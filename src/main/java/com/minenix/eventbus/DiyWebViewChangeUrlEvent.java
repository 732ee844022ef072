package com.minenix.eventbus;

/**
 *  说明：编辑页WebView加载地址
 */
public class DiyWebViewChangeUrlEvent {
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
