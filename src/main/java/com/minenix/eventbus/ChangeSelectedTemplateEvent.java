/*
 * Carries one int template id to subscribers; it reads as 0 until setCurrentTemplateId assigns it.
 */
package com.minenix.eventbus;

/**
 *  说明：选择模板
 */
public class ChangeSelectedTemplateEvent {

    private int currentTemplateId;

    public int getCurrentTemplateId() {
        return currentTemplateId;
    }

    public void setCurrentTemplateId(int currentTemplateId) {
        this.currentTemplateId = currentTemplateId;
    }
}
