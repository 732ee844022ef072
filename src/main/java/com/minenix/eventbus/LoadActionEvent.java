/*
 * Tells a listener which part to load: type holds LOADUSERACTION, LOADUSERLIST or BOTH, and the
 * no-argument constructor picks BOTH, while loadDot is a separate flag that stays false unless
 * setLoadDot is called.
 */
package com.minenix.eventbus;

/**
 *  说明：加载广场事件
 */
public class LoadActionEvent {
    private int type;
    public static final int LOADUSERACTION = 0;
    public static final int LOADUSERLIST = 1;
    public static final int BOTH = 2;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public LoadActionEvent(int type) {
        this.type = type;
    }

    public LoadActionEvent() {
        this.type = BOTH;
    }

    private boolean loadDot;

    public boolean isLoadDot() {
        return loadDot;
    }

    public void setLoadDot(boolean loadDot) {
        this.loadDot = loadDot;
    }
}
