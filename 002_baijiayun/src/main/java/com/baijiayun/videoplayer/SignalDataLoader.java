/*
 * Selects which downloaded signal files to feed into the signal analysis engine and starts it.
 * loadRoomData stores the room data and returns an Observable; on subscription it runs
 * dispatchRoomFiles and then emits that same room data. The files chosen depend on a version and
 * videoId check, the partner's playbackFeatureTabs string and the SDK's user-signal flag.
 */
package com.baijiayun.videoplayer;

import android.text.TextUtils;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.signalanalysisengine.SAEngine;
import com.baijiayun.videoplayer.bean.VideoItem;

import io.reactivex.Observable;

import java.io.File;

public class SignalDataLoader {
    public SAEngine signalEngine;
    public PBRoomData roomData;

    public SignalDataLoader(SAEngine signalEngine) {
        this.signalEngine = signalEngine;
    }


    /**
     * The work runs on the subscribing thread at each subscription; an exception thrown inside the
     * create block reaches the subscriber through onError.
     */
    public Observable<PBRoomData> loadRoomData(PBRoomData roomData) {
        this.roomData = roomData;
        return Observable.create(emitter -> {
            dispatchRoomFiles();
            emitter.onNext(this.roomData);
        });
    }


    public final void dispatchRoomFiles() {
        VideoItem item = roomData;
        PBRoomData.FileUrl allFile = roomData.signal.all;
        // Example: version 2 or -1 with videoId 67240300 is old, version 0 is not, and a null
        // videoDownloadModel is not.
        boolean isOldSignal = roomData.videoDownloadModel != null ?
                (roomData.videoDownloadModel.version > 0 || roomData.videoDownloadModel.version == -1) &&
                        roomData.videoDownloadModel.videoId <= 67240300L : false;

        // The command file replaces the all file only for new signals whose command has been
        // downloaded locally.
        if (!isOldSignal && roomData.signal.command != null && roomData.signal.command.localFile != null) {
            allFile = roomData.signal.command;
        }
        String playbackFeatureTabs = item.partnerConfig == null ? "" : item.partnerConfig.playbackFeatureTabs;
        // An empty tab string enables user signals; otherwise the string must contain "user". The
        // user file also needs the SDK flag.
        signalEngine.setUserSignalEnabled(TextUtils.isEmpty(playbackFeatureTabs) || playbackFeatureTabs.contains("user"));
        PBRoomData.FileUrl userFile = roomData.signal.user != null ?
                (BJYPlayerSDK.enablePlaybackUserSignal && signalEngine.isUserSignalEnabled() ? roomData.signal.user : null)
                : null;
        File user = userFile == null ? null : userFile.localFile;

        if (!TextUtils.isEmpty(playbackFeatureTabs) && !playbackFeatureTabs.contains("chat")) {//没配置回放不显示chat
            signalEngine.start(allFile.localFile, user, null);
            return;
        }
        OffsetTimestampReader[] chatFiles;
        // The fallback reads chat from the all file's localFile, not from allFile, with
        // firstOffset -1.
        if (roomData.signal.chat == null || isOldSignal) {
            chatFiles = new OffsetTimestampReader[1];
            chatFiles[0] = new OffsetTimestampReader();
            chatFiles[0].file = roomData.signal.all.localFile;
            chatFiles[0].firstOffset = -1;
        } else {
            chatFiles = new OffsetTimestampReader[roomData.signal.chat.length];
            for (int i = 0; i < roomData.signal.chat.length; i++) {
                // Each chat file starts with both offsets at Integer.MIN_VALUE and is named by its
                // URL.
                OffsetTimestampReader chatFile = new OffsetTimestampReader(Integer.MIN_VALUE, Integer.MIN_VALUE, roomData.signal.chat[i].localFile);
                chatFile.name = roomData.signal.chat[i].url;
                chatFiles[i] = chatFile;
            }
        }

        signalEngine.start(allFile.localFile, user, chatFiles);
    }
}
