/*
 * Video quality levels, each tied to an integer code that getType returns. from maps the codes 0
 * to 5 back to their constants and sends every other value to UNKNOWN.
 */
package com.baijiayun.constant;

/**
 * <pre>
 *     desc   : 视频清晰度
 * </pre>
 */

public enum VideoDefinition {
    /**
     * 未知
     */
    UNKNOWN(-1),
    /**
     * 标清 流畅
     */
    SD(0),
    /**
     * 高清 普清
     */
    HD(1),
    /**
     * 超清 高清
     */
    SHD(2),
    /**
     * 720P
     */
    _720P(3),
    /**
     * 1080P
     */
    _1080P(4),
    /**
     * 音频
     */
    Audio(5);

    private final int type;

    VideoDefinition(int type) {
        this.type = type;
    }

    public static VideoDefinition from(int type) {
        switch (type) {
            case 0:
                return SD;
            case 1:
                return HD;
            case 2:
                return SHD;
            case 3:
                return _720P;
            case 4:
                return _1080P;
            case 5:
                return Audio;
            default:
                // -1 also lands here, and that is UNKNOWN's own code, so from(getType()) returns
                // the same constant for every value.
                return UNKNOWN;
        }
    }

    public int getType() {
        return type;
    }

}
