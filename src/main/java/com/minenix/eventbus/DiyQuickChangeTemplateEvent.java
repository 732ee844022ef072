/*
 * Event holding a template id and an audio id as mutable longs. It has only the default
 * constructor, so each id is filled through its own setter.
 */
package com.minenix.eventbus;

/**
 *  说明：编辑页更换为快速预览中选中的模板
 */
public class DiyQuickChangeTemplateEvent {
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
