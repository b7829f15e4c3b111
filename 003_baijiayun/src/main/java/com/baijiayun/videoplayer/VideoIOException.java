/*
 * IOException subtype built from a message alone.
 */
package com.baijiayun.videoplayer;

import java.io.IOException;

public class VideoIOException extends IOException {
    public VideoIOException(String message) {
        super(message);
    }
}
