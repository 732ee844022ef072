package com.minenix.eventbus;

/**
 *  说明：点击文字遮罩层
 */
public class ClickDiyTextShadowEvent {

}
