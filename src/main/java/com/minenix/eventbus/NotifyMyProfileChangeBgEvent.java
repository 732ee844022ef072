/*
 * Carries one background image path string, null until setBgPath is called.
 */
package com.minenix.eventbus;

/**
 * 说明：通知手机本地背景图修改
 */

public class NotifyMyProfileChangeBgEvent {

    private String bgPath;

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }
}
