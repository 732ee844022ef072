package com.minenix.eventbus;

import com.minenix.model.ProductData;

/**
 *  说明：添加录音事件
 */
public class AddRecordEvent {
    /**
     * url is the script call that adds the recording to the page; customAudioItem is the same
     * recording for the product data.
     */
    private String url;
    private ProductData.CustomAudioItem customAudioItem;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ProductData.CustomAudioItem getCustomAudioItem() {
        return customAudioItem;
    }

    public void setCustomAudioItem(ProductData.CustomAudioItem customAudioItem) {
        this.customAudioItem = customAudioItem;
    }
}
