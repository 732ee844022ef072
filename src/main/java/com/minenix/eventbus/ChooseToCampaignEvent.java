/*
 * Has no fields, so only its type reaches the subscriber.
 */
package com.minenix.eventbus;

/**
 * 作用：更改选择为添加
 */
public class ChooseToCampaignEvent {
    public ChooseToCampaignEvent() {
    }
}
