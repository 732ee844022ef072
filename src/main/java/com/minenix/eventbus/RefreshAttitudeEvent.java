package com.minenix.eventbus;

/**
 * 作用：开始写态度需要更新adapter事件
 */

public class RefreshAttitudeEvent {
}
