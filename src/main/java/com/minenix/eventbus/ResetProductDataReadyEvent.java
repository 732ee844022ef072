/*
 * Carries a single long template id, zero by default until setTemplateId assigns it.
 */
package com.minenix.eventbus;

/**
 * 说明：重置当前活动模板状态
 */

public class ResetProductDataReadyEvent {

    private long templateId;

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }
}
