/*
 * Field-less event; subscribers react to its type and nothing else.
 */
package com.minenix.eventbus;

public class DiyBackEvent {

    public DiyBackEvent(){}
}
