package com.minenix.eventbus;

/**
 * 说明：通知个人头像修改
 */

public class NotifyMyProfileChangeUserLogoEvent {

    private String logoPath;

    /**
     * Returns the value stored by setLogoPath; there is no separate bgPath field.
     */
    public String getBgPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }
}
