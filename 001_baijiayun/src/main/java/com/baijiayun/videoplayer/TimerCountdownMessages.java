/*
 * Signal filter selecting "bjy_timer_countdown" messages through inherited SignalFilter behavior.
 */
package com.baijiayun.videoplayer;

public class TimerCountdownMessages extends SignalFilter {

    @Override
    public String getSignalKey() {
        return "bjy_timer_countdown";
    }

}
