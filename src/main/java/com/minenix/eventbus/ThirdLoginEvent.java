/*
 * Carries an OtherLoginTokenData in a public field, passed to the constructor or left null.
 */
package com.minenix.eventbus;

import com.minenix.model.OtherLoginTokenData;

/**
 *  说明：进行第三方登录请求事件
 */
public class ThirdLoginEvent {

    public OtherLoginTokenData data;

    public ThirdLoginEvent() {
    }

    public ThirdLoginEvent(OtherLoginTokenData aData) {
        data = aData;
    }
}
