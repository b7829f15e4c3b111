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

    public boolean enabled;
    public OnSignalListener listener;
    public MockSignalServer session;

    /**
     * The enabled flag is read only here, so setEnabled takes effect only at the next start.
     */
    public void start(File extra, File signal, OffsetTimestampReader[] otrs) {
        SignalFile f = new SignalFile(extra, signal, enabled);

        // Each start builds a new session, and the forwarder is attached so registered listeners
        // are fed through it.
        session = new MockSignalServer(f, new SignalCache(otrs));
        session.setSignalListener(this.forwarder);
        session.worker.start();
    }

    public void setEnabled(boolean e) {
        enabled = e;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void stop() {
        if (session != null) {
            session.release();
        }

        // After stop, every session call below does nothing, and getters return an empty list or
        // null.
        session = null;
    }

    public void updateSize(int width, int height) {
        if (session == null) {
            return;
        }

        session.seek(width, height);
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
            // Without a session a fresh empty list is returned, so callers never need a null check
            // here.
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

    public interface OnSignalListener {
        void onSignalRecv(SAEngine sae, List<? extends SignalMessage> signals);
        void onSignalRecv(SAEngine sae, List<? extends SignalMessage> signals, String lastDocId);
    }

    // Relays signals from the session to the externally registered listener.
    public OnSignalListener forwarder = new OnSignalListener() {
        @Override
        public void onSignalRecv(SAEngine sae, List<? extends SignalMessage> signals) {
            if (listener != null) {
                listener.onSignalRecv(SAEngine.this, signals);
            }
        }

        @Override
        public void onSignalRecv(SAEngine sae, List<? extends SignalMessage> signals, String lastDocId) {
            if (listener != null) {
                listener.onSignalRecv(SAEngine.this, signals, lastDocId);
            }
        }
    };

    public void setSignalListener(OnSignalListener listener) {
        this.listener = listener;
    }

    public String getState() {
        if (session == null) {
            // Null means no session is running.
            return null;
        }

        return session.getDocId();
    }

    public List<RoomOutlineBean> buildRoomOutline(List<RoomOutlineListBean.RoomOutlineData> oriRoomOutlineData,
                                           List<PlaybackDocListVM.DocInfo> tempPlaybackDocInfo) {
        if (session == null) {
            // Null here, unlike getSignals, when no session exists.
            return null;
        }

        return session.buildRoomOutline(oriRoomOutlineData, tempPlaybackDocInfo);
    }

}
