package com.minenix.eventbus;

/**
 * 说明：查看“我也可以”页面是否有新点赞
 */
public class HasNewActionEvent {
}
