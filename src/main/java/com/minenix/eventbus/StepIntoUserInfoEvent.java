/*
 * Event object describing one opus to open, as four fields set through separate setters; each
 * stays null, or 0 for the id, until its setter runs, so a subscriber sees only what was set
 * before posting.
 */
package com.minenix.eventbus;

/**
 *  说明：从作品页打开另一个作品详情
 */
public class StepIntoUserInfoEvent {
    /**
     * The opus to open: its page address, title, id and cover.
     */
    private String url;
    private String title;
    private long id;
    private String logoUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
