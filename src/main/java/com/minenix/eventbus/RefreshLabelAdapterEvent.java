/*
 * Carries one int position for a voice item; it reads as 0 until setVoicePosition is called.
 */
package com.minenix.eventbus;

/**
 * 作用：重置标签页音频的按钮样式
 */
public class RefreshLabelAdapterEvent {
    private int voicePosition;

    public int getVoicePosition() {
        return voicePosition;
    }

    public void setVoicePosition(int voicePosition) {
        this.voicePosition = voicePosition;
    }
}
