package com.minenix.eventbus;

/**
 * 说明：广场关注成功事件
 */

public class AddAttendersSuccessEvent {
}
