package com.minenix.eventbus;

/**
 *  说明：加载模板列表事件
 */
public class LoadTemplateEvent {
    /**
     * type is the template type, templateId the template now in the editor, isRecommend 1 for the
     * recommended list.
     */
    private int type;
    private int templateId;
    private int isRecommend;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }
}
