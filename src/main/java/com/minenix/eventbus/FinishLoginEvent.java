package com.minenix.eventbus;

/**
 *  说明：退出登录事件
 */
public class FinishLoginEvent {}
