/*
 * Empty marker; ActionFragment posts it each time it reloads the first page.
 */
package com.minenix.eventbus;

public class HideNewActionDotEvent {
}
