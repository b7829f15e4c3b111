/*
 * Signals a failed player I/O, using the URL as the exception message.
 */
package com.baijiayun.videoplayer;

import java.io.IOException;

public class PlayerIOException extends IOException {

    public PlayerIOException(String url) {
        super(url);
    }
}
