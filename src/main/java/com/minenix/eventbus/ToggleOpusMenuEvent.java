/*
 * Event object carrying one flag, fixed by the constructor and returned unchanged.
 */
package com.minenix.eventbus;

/**
 *  说明：切换作品页菜单的显示与隐藏
 */
public class ToggleOpusMenuEvent {
    private boolean show;

    public ToggleOpusMenuEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
