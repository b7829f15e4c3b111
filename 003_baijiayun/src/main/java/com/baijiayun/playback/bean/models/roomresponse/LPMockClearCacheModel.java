package com.baijiayun.playback.bean.models.roomresponse;

/**
 * mock_clear_cache / mock_clear_message_only: the replay jumped back, so what was shown is cleared.
 */
public class LPMockClearCacheModel extends LPResRoomModel {
}
