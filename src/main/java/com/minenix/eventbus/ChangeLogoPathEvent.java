/*
 * Event holding one path string, null until setPath is called.
 */
package com.minenix.eventbus;

/**
 *  说明：更换作品封面图片路径
 */
public class ChangeLogoPathEvent {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
