package com.minenix.eventbus;

/**
 *  说明：列表回到顶部事件
 */
public class ReturnTopEvent {
    /**
     * Which tab's list should scroll back to the top; each subscriber checks it against its own
     * position.
     */
    private int position;

    public ReturnTopEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
