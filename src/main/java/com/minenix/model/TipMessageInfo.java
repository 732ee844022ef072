/*
 * Holds a list of tip messages, each an id and a url, together with a maxTipMessageId. The two are
 * set independently, and nothing here computes the max from the list, so the stored id can
 * disagree with the list's contents.
 */
package com.minenix.model;

import java.util.ArrayList;
import java.util.List;

public class TipMessageInfo {

    private long maxTipMessageId;
    /**
     * Starts empty, and setList replaces it with the caller's list. getList returns the stored
     * list itself, so edits made through it change this object.
     */
    private List<TipMessage> list = new ArrayList<TipMessage>();

    public List<TipMessage> getList() {
        return list;
    }

    public void setList(List<TipMessage> list) {
        this.list = list;
    }

    public long getMaxTipMessageId() {
        return maxTipMessageId;
    }

    public void setMaxTipMessageId(long maxTipMessageId) {
        this.maxTipMessageId = maxTipMessageId;
    }

    @Override
    public String toString() {
        return "TipMessageInfo [list=" + list + ", maxTipMessageId=" + maxTipMessageId + "]";
    }

    public static class TipMessage {

        private long id;

        private String url;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "TipMessage [id=" + id + ", url=" + url + "]";
        }

    }

}
