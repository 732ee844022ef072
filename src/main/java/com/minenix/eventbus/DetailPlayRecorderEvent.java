package com.minenix.eventbus;

/**
 *  说明：开始播放录音事件
 */
public class DetailPlayRecorderEvent {}
