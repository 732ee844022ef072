/*
 * Carries a photo id as a string; it is null until setCurrentPhotoId assigns it.
 */
package com.minenix.eventbus;

/**
 *  说明：图片选择完成，传入当前图片的Id
 */
public class GetPhotoEvent {

    private String currentPhotoId;

    public String getCurrentPhotoId() {
        return currentPhotoId;
    }

    public void setCurrentPhotoId(String currentPhotoId) {
        this.currentPhotoId = currentPhotoId;
    }
}
