/*
 * Carries a single int template id for subscribers; the value stays 0 until setCurrentTemplateId
 * runs.
 */
package com.minenix.eventbus;

/**
 *  说明：更换模板
 */
public class ChangeTemplateEvent {

    private int currentTemplateId;

    public int getCurrentTemplateId() {
        return currentTemplateId;
    }

    public void setCurrentTemplateId(int currentTemplateId) {
        this.currentTemplateId = currentTemplateId;
    }
}
