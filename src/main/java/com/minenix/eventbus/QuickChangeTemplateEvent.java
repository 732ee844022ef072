/*
 * Event object carrying a template id and an audio id as longs, through plain getters and setters
 * that store each value without any check.
 */
package com.minenix.eventbus;

/**
 *  说明：快速预览中更换模板
 */
public class QuickChangeTemplateEvent {
    /**
     * Both ids stay 0 until their setters run.
     */
    private long templateId;
    private long audioId;

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public long getAudioId() {
        return audioId;
    }

    public void setAudioId(long audioId) {
        this.audioId = audioId;
    }
}
