package com.minenix.eventbus;

/**
 * 说明：广场取消关注成功事件
 */

public class CancelAttendersSuccessEvent {
}
