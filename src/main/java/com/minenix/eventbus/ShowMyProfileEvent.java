package com.minenix.eventbus;

/**
 * 说明：显示用户自己的资料页面事件
 */

public class ShowMyProfileEvent {
}
