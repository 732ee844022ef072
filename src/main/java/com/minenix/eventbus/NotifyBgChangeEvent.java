package com.minenix.eventbus;

/**
 *  说明：某个文字列表选中了内容，其他列表清除选中
 */
public class NotifyBgChangeEvent {
    /**
     * The flag of the list where the choice was made.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
