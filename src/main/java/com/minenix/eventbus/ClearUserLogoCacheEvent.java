package com.minenix.eventbus;

/**
 *  说明：在修改了用户头像之后，需要清空头像缓存
 */
public class ClearUserLogoCacheEvent {}
