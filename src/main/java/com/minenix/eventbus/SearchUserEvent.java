/*
 * Event object holding one search string; the setter stores it unchecked, so null passes through.
 */
package com.minenix.eventbus;

/**
 *  说明：搜索用户事件
 */
public class SearchUserEvent {
    /**
     * The search keyword.
     */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
