/*
 * Carries one logo path string to subscribers; it stays null until setLogoPath assigns it.
 */
package com.minenix.eventbus;

/**
 * 说明：通知个人头像修改
 */

public class NotifyMyProfileChangeUserLogoEvent {

    private String logoPath;

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }
}
