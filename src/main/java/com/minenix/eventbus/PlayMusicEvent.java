package com.minenix.eventbus;

/**
 *  说明：重新播放音乐
 */

public class PlayMusicEvent {}
