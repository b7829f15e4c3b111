/*
 * A SignalMessage subtype that media publish messages are parsed into.
 */
package com.baijiayun.videoplayer;

public class MediaPublishSignal extends SignalMessage {
}
