/*
 * Event object holding one text string, set and read through its accessors.
 */
package com.minenix.eventbus;

/**
 *  说明：选中的文字内容填入编辑框事件
 */
public class GetDiyTextEvent {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
