/*
 * Carries one int total count to subscribers; it reads as 0 until setTotalAttenderNum is called.
 */
package com.minenix.eventbus;

/**
 * 说明：获取新的关注数事件
 */

public class UserAttenderNumEvent {

    private int totalAttenderNum;

    public int getTotalAttenderNum() {
        return totalAttenderNum;
    }

    public void setTotalAttenderNum(int totalAttenderNum) {
        this.totalAttenderNum = totalAttenderNum;
    }
}
