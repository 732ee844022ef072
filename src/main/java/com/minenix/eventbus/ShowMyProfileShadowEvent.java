package com.minenix.eventbus;

/**
 * 说明：用户头部未透明状态白色线遮罩
 * 作用：用于空列表的处理
 */

public class ShowMyProfileShadowEvent {
}
