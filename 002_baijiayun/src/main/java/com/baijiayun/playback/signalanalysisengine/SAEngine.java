/*
 * Wraps one playback signal session. start builds a SignalFile from the signal and user-signal
 * files, wraps the offset readers in a SignalCache, creates a MockSignalServer on both and starts
 * its worker. Every later call is relayed to that session. With no session, before start or after
 * stop, each call does nothing or returns an empty list or null. Signals come back through the
 * forwarder to whatever listener is set at delivery time.
 */
package com.baijiayun.playback.signalanalysisengine;

import com.baijiayun.playback.bean.roomOutline.RoomOutlineBean;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineListBean;
import com.baijiayun.videoplayer.PlaybackDocListVM;
import com.baijiayun.videoplayer.SALog;
import com.baijiayun.videoplayer.SignalMessage;
import com.baijiayun.videoplayer.SignalFile;
import com.baijiayun.videoplayer.OffsetTimestampReader;
import com.baijiayun.videoplayer.SignalCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SAEngine {

    /**
     * Public, so assigning it directly acts like setUserSignalEnabled.
     */
    public boolean userSignalEnabled;
    public OnSignalListener listener;
    public MockSignalServer session;

    /**
     * The userSignalEnabled flag is read only here, so setUserSignalEnabled takes effect only at
     * the next start.
     */
    public void start(File signal, File userSignal, OffsetTimestampReader[] otrs) {
        // Takes the flag's value at this moment.
        SignalFile f = new SignalFile(signal, userSignal, userSignalEnabled);

        session = new MockSignalServer(f, new SignalCache(otrs));
        // The forwarder is attached before the worker starts, so signals the worker sends from its
        // first run already have a route to the listener.
        session.setSignalListener(this.forwarder);
        session.worker.start();
    }

    public void setUserSignalEnabled(boolean e) {
        userSignalEnabled = e;
    }

    public boolean isUserSignalEnabled() {
        return userSignalEnabled;
    }

    /**
     * Release comes before clearing the reference, and the null check makes a second stop a no-op.
     */
    public void stop() {
        if (session != null) {
            session.release();
        }

        session = null;
    }

    public void seek(int fromPos, int toPos) {
        if (session == null) {
            return;
        }

        session.seek(fromPos, toPos);
    }

    public void updatePosition(int pos) {
        if (session == null) {
            return;
        }
        SALog.log("updatePosition pos="+pos);
        session.updatePosition(pos);
    }

    public void requestDocShapes(String docId, int page) {
        if (session == null) {
            return;
        }

        session.requestDocShapes(docId, page);
    }

    public void requestAllUsers() {
        if (session == null) {
            return;
        }

        session.requestAllUsers();
    }

    public List<String> getDocIds() {
        if (session == null) {
            // Returns an empty list here, while getJoinedDocIds and buildRoomOutline return null
            // with no session, so callers must handle both forms.
            return new ArrayList<>();
        }

        return session.getDocIds();
    }

    public void setTeacherOnly(boolean teacherOnly) {
        if (session == null) {
            return;
        }

        session.setTeacherOnly(teacherOnly);
    }

    public void setMessageGroup(int group) {
        if(session == null) {
            return;
        }

        // The value is the chat group: the session clears the chat and resends it filtered by it.
        session.setMessageGroup(group);
    }

    public void requestAnnouncement() {
        if(session == null) {
            return;
        }

        session.requestAnnouncement();
    }

    /**
     * There are two callbacks: one for plain signal batches and one that also names the message
     * type.
     */
    public interface OnSignalListener {
        void onSignalRecv(SAEngine sae, List<? extends SignalMessage> signals);
        void onSignalRecv(SAEngine sae, List<? extends SignalMessage> signals, String messageType);
    }

    // Relays signals from the session to the externally registered listener.
    public OnSignalListener forwarder = new OnSignalListener() {
        @Override
        public void onSignalRecv(SAEngine sae, List<? extends SignalMessage> signals) {
            if (listener != null) {
                // Hands the listener this engine rather than the sae argument the session passed
                // in. The listener is read on each call, so setting it after start still works.
                listener.onSignalRecv(SAEngine.this, signals);
            }
        }

        @Override
        public void onSignalRecv(SAEngine sae, List<? extends SignalMessage> signals, String messageType) {
            if (listener != null) {
                listener.onSignalRecv(SAEngine.this, signals, messageType);
            }
        }
    };

    public void setSignalListener(OnSignalListener listener) {
        this.listener = listener;
    }

    public String getJoinedDocIds() {
        if (session == null) {
            return null;
        }

        return session.getJoinedDocIds();
    }

    /**
     * Returns null instead of an outline when no session is running.
     */
    public List<RoomOutlineBean> buildRoomOutline(List<RoomOutlineListBean.RoomOutlineData> oriRoomOutlineData,
                                           List<PlaybackDocListVM.DocInfo> tempPlaybackDocInfo) {
        if (session == null) {
            return null;
        }

        return session.buildRoomOutline(oriRoomOutlineData, tempPlaybackDocInfo);
    }

}
