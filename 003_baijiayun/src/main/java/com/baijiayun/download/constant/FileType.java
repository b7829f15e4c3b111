/*
 * File kinds for downloads, each carrying a fixed integer code that getType returns.
 */
package com.baijiayun.download.constant;

/**
 * 文件类型
 */
public enum FileType {
    VIDEO(0), SIGNAL(1), UNKNOWN(2), AUDIO(3);
    private int type;

    FileType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
