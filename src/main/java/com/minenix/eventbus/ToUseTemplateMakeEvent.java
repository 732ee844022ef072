/*
 * Event object holding one Theme, fixed by the constructor and read through the getter.
 */
package com.minenix.eventbus;

import com.minenix.model.Theme;

/**
 *  说明：使用模板开始制作
 */
public class ToUseTemplateMakeEvent {
    private Theme theme;

    public ToUseTemplateMakeEvent(Theme theme) {
        this.theme = theme;
    }

    public Theme getTheme() {
        return theme;
    }
}
