package com.minenix.eventbus;

/**
 *  说明：开始重新录音事件
 */
public class DetailStartRecorderEvent {}
