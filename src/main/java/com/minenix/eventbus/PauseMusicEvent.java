package com.minenix.eventbus;

/**
 *  说明：暂停播放音乐
 */

public class PauseMusicEvent {}
