/*
 * Describes one tag with its id, update time, priority, work count, image name, name and
 * description, plus one attached Product. Three getters build addresses from a fixed prefix and
 * the id. They need id set first, and getLogoUrl also needs newImg.
 */
package com.minenix.model;

public class Mark {

    private long id;// 标签ID
    private String newTime;// 标签更新时间
    private int priority;// 专栏优先级
    private int opusNum;// 标签下的作品数量
    private String newImg;// logo
    private String name;// 标签名称
    private String description;

    private Product opus;// 标签下的作品

    /**
     * The no-arg constructor leaves every field at its default, so getters return 0 or null until
     * the setters run.
     */
    public Mark() {

    }
    
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNewTime() {
        return newTime;
    }

    public void setNewTime(String newTime) {
        this.newTime = newTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getOpusNum() {
        return opusNum;
    }

    public void setOpusNum(int opusNum) {
        this.opusNum = opusNum;
    }

    public String getNewImg() {
        return newImg;
    }

    public void setNewImg(String newImg) {
        this.newImg = newImg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Product getOpus() {
        return opus;
    }

    public void setOpus(Product opus) {
        this.opus = opus;
    }
    
    /**
     * Appends id, a slash and newImg to the fixed prefix, so id 7 with newImg "a.png" gives the
     * prefix plus "7/a.png". An unset newImg ends the string with the text "null".
     */
    public String getLogoUrl(){
        return "http://p0.cdn.app.example/data/wowcolumn/" + id + "/" + newImg; 
    }
    
    /**
     * Ignores newImg and always points at logo.png under the id's folder; getBgLogo does the same
     * for bg.png.
     */
    public String getMinLogo(){
        return "http://p0.cdn.app.example/data/wowcolumn/" +  id + "/logo.png";
    }
    
    public String getBgLogo(){
        return "http://p0.cdn.app.example/data/wowcolumn/" +  id + "/bg.png";
    }

    @Override
    public String toString() {
        return "Mark [id=" + id + ", newTime=" + newTime + ", priority=" + priority + ", opusNum=" + opusNum + ", newImg=" + newImg + ", name=" + name + ", opus=" + opus + "]";
    }

}
