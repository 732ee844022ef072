package com.minenix.eventbus;

/**
 *  说明：切换模板列表标题事件
 */
public class ChangeThemeListTitleEvent {
    /**
     * Index of the template type tab whose title is shown.
     */
    private int position;

    public ChangeThemeListTitleEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
