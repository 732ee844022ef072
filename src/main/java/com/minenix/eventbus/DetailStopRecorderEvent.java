/*
 * Carries no data; only the event type tells subscribers anything.
 */
package com.minenix.eventbus;

public class DetailStopRecorderEvent {}
