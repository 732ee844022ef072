package com.minenix.eventbus;

/**
 *  说明：清空用户列表事件
 */
public class ClearUserListEvent {}
