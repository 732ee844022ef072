package com.minenix.eventbus;

/**
 *  说明：获取文字事件
 */
public class GetTextEvent {
    /**
     * fromDiy tells whether the text goes back to the editor page (true) or is a request from the
     * page for the text chooser (false).
     */
    private String text;
    private boolean fromDiy;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isFromDiy() {
        return fromDiy;
    }

    public void setFromDiy(boolean fromDiy) {
        this.fromDiy = fromDiy;
    }
}
