/*
 * Carries two strings, htmlData and res_data, that subscribers read back through the getters; each
 * is null until its setter runs.
 */
package com.minenix.eventbus;

/**
 * 作用：发布后的回调
 */
public class UploadCallbackEvent {
    private String htmlData;
    private String res_data;

    public String getHtmlData() {
        return htmlData;
    }

    public void setHtmlData(String htmlData) {
        this.htmlData = htmlData;
    }

    public String getRes_data() {
        return res_data;
    }

    public void setRes_data(String res_data) {
        this.res_data = res_data;
    }

}
