/*
 * Carries no data; subscribers learn everything from the event's type.
 */
package com.minenix.eventbus;

public class ChartletClickBackEvent {
    public ChartletClickBackEvent() {
    }
}
