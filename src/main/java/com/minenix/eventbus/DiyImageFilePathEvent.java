/*
 * Event holding one picked image file path, null until setFilePath is called.
 */
package com.minenix.eventbus;

/**
 *  说明：编辑页选取的图片文件路径
 */
public class DiyImageFilePathEvent {
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
