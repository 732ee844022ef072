package com.minenix.eventbus;

/**
 *  说明：点击图片遮罩层贴图
 */
public class ClickDiyImageShadowEvent {

}
