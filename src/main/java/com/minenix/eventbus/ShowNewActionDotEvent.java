/*
 * Field-less marker event; subscribers react to its type only.
 */
package com.minenix.eventbus;

public class ShowNewActionDotEvent {
}
