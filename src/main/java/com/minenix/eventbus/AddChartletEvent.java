/*
 * Carries a Chartlet and a url string to a subscriber; both fields stay null until their setters
 * are called.
 */
package com.minenix.eventbus;

import com.minenix.model.Chartlet;

/**
 * 作用：选择贴图并开始下载图片事件
 */
public class AddChartletEvent {
    private Chartlet chartlet;
    private String url;

    public Chartlet getChartlet() {
        return chartlet;
    }

    public void setChartlet(Chartlet chartlet) {
        this.chartlet = chartlet;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
