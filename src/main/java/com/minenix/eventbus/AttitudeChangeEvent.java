package com.minenix.eventbus;

/**
 *  说明：态度改变事件
 */
public class AttitudeChangeEvent {

}
