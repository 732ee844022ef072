package com.minenix.eventbus;

/**
 *  说明：暂停播放录音事件
 */
public class DetailPauseRecorderEvent {}
