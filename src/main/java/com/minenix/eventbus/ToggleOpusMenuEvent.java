package com.minenix.eventbus;

/**
 *  说明：切换作品页菜单的显示与隐藏
 */
public class ToggleOpusMenuEvent {
    private boolean flag;

    public ToggleOpusMenuEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }
}
