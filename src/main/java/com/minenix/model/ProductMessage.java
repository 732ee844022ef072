/*
 * Holds one work's message entry: ids, name, logo, url, prefix, the owner's userId, a description,
 * two int flags, and paired total and new counts for labels, likes and comments. Each field has a
 * plain getter and setter with no checks, so counts may be any int, negative included, and strings
 * may be null.
 */
package com.minenix.model;

public class ProductMessage {
    /**
     * The entry's own id, kept separate from opusId, and the setters never link the two.
     */
    private long id;

    private long opusId; // 作品id

    private String name; // 作品名称

    private String logo; // 作品图标

    private String url; // 作品链接

    private String prefix; // 作品前缀

    private long userId; // 用户id

    /**
     * labelTimes and newLabelTimes are stored independently, so setting one never changes the
     * other. The like and comment pairs below work the same way.
     */
    private int labelTimes; // 打标签次数

    private int newLabelTimes; // 新标签次数

    private String lastTime; // 最新的标签

    private String description; // 描述文字

    /**
     * Int flag with no allowed values defined in this class, so any int passed to setIsShare is
     * kept as is.
     */
    private int isShare;

    /**
     * Another int flag that is stored as given, with no range check and a default of 0.
     */
    private int labelControl;
    
    //赞相关次数
    private int likeTimes;
    /**
     * New likes are a separate stored value, and nothing here adds them into likeTimes or
     * subtracts them from it.
     */
    private int newLikeTimes;
    //相关评论次数
    private int commentTimes;
    /**
     * Like the like counters, new comments are stored on their own and are not derived from
     * commentTimes.
     */
    private int newCommentTimes;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOpusId() {
        return opusId;
    }

    public void setOpusId(long opusId) {
        this.opusId = opusId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getLabelTimes() {
        return labelTimes;
    }

    public void setLabelTimes(int labelTimes) {
        this.labelTimes = labelTimes;
    }

    public int getNewLabelTimes() {
        return newLabelTimes;
    }

    public void setNewLabelTimes(int newLabelTimes) {
        this.newLabelTimes = newLabelTimes;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIsShare() {
        return isShare;
    }

    public void setIsShare(int isShare) {
        this.isShare = isShare;
    }
    
    public int getLabelControl() {
        return labelControl;
    }

    public void setLabelControl(int labelControl) {
        this.labelControl = labelControl;
    }

    public int getLikeTimes() {
        return likeTimes;
    }

    public void setLikeTimes(int likeTimes) {
        this.likeTimes = likeTimes;
    }

    public int getNewLikeTimes() {
        return newLikeTimes;
    }

    public void setNewLikeTimes(int newLikeTimes) {
        this.newLikeTimes = newLikeTimes;
    }

    public int getCommentTimes() {
        return commentTimes;
    }

    public void setCommentTimes(int commentTimes) {
        this.commentTimes = commentTimes;
    }

    public int getNewCommentTimes() {
        return newCommentTimes;
    }

    public void setNewCommentTimes(int newCommentTimes) {
        this.newCommentTimes = newCommentTimes;
    }

    @Override
    public String toString() {
        return "ProductMessage [id=" + id + ", opusId=" + opusId + ", name=" + name + ", logo=" + logo + ", url=" + url + ", prefix=" + prefix + ", userId=" + userId + ", labelTimes=" + labelTimes + ", newLabelTimes="
                + newLabelTimes + ", lastTime=" + lastTime + ", description=" + description + ", isShare=" + isShare +"]";
    }
    
    

}
