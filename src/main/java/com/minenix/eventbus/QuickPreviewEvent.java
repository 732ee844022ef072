package com.minenix.eventbus;

/**
 *  说明：快速预览页面内容
 */
public class QuickPreviewEvent {
    /**
     * The preview HTML the page sent back.
     */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
