/*
 * Empty marker class with no fields, so its instances carry no data.
 */
package com.minenix.eventbus;

public class NotifyProfileChangeEvent {
}
