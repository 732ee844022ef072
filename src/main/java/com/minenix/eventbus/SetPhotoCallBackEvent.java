package com.minenix.eventbus;

/**
 *  说明：图片设置完成的回调
 */
public class SetPhotoCallBackEvent {
    /**
     * item is the photo JSON handed to the page. filterPosition is the filter that was applied.
     */
    private String item;
    private int filterPosition;

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setFilterPosition(int filterPosition) {
        this.filterPosition = filterPosition;
    }
}
