/*
 * Carries a message string; NET_ERROR is a predefined value callers may pass.
 */
package com.minenix.eventbus;

/**
 * 说明：错误
 */

public class NetErrorEvent {
    public static final String NET_ERROR = "net_error";

    public String msg;

    public NetErrorEvent(String msg) {
        this.msg = msg;
    }
}
