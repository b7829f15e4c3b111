package com.baijiayun.download.constant;

/**
 * 下载任务状态. JsonUtils stores getType(), not ordinal(), so each code must stay as it is.
 */
public enum TaskStatus {
    New(0), Downloading(1), Pause(2), Finish(3), Error(4), Cancel(5);
    private int type;

    TaskStatus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
