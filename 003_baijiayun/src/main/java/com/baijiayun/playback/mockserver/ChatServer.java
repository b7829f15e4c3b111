package com.baijiayun.playback.mockserver;

/**
 * The chat side of the replayed room server. It adds nothing to RoomServer, next to which the same
 * server object is handed out by LPSDKContext.getChatServer().
 */
public interface ChatServer {
}
