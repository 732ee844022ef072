package com.minenix.eventbus;

/**
 * 说明：同步MyProfile样式修改事件
 */

public class NotifyMyProfileHeadChangeEvent {
}
