package com.minenix.eventbus;

/**
 *  说明：获取当前文字的字体、颜色、字号事件
 */
public class GetTextFontEvent {
    /**
     * comp is the page's component id. fontId is a long on purpose: the subscribers pick their
     * overload by the argument type.
     */
    private String comp;
    private String fontColor;
    private long fontId;
    private int fontSize;

    public String getComp() {
        return comp;
    }

    public void setComp(String comp) {
        this.comp = comp;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public long getFontId() {
        return fontId;
    }

    public void setFontId(long fontId) {
        this.fontId = fontId;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
