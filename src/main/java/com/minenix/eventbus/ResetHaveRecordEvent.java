package com.minenix.eventbus;

/**
 *  说明：重置haveRecord变量
 */
public class ResetHaveRecordEvent {
}
