/*
 * Holds a public uri string, set directly or by the one-argument constructor.
 */
package com.minenix.eventbus;

/**
 *  说明：图片的网络获取地址
 */
public class GetPicEvent {
    public String uri;

    public GetPicEvent() {
    }

    public GetPicEvent(String aUri) {
        uri = aUri;
    }
}
