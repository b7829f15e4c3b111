/*
 * Loads a playback signal file, plus an optional extra file, and serves time-window queries over
 * it. open streams each JSON array element to readSignal, which hands it to the first selector in
 * selectors that accepts it. Then every selector's onSelectionEnd runs, and the timeline selector
 * is linked to the document view updates and shapes. Afterwards the slice and get methods query
 * single selectors by seconds, and close clears every selector and marks the file closed.
 */
package com.baijiayun.videoplayer;

import android.util.Log;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.livebase.network.alilog.AliYunLogHelper;
import com.baijiayun.playback.signalanalysisengine.signal.SignalSelector;
import com.baijiayun.playback.util.PBJsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SignalFile {
    // 文件中必备的字段
    private static final String MESSAGE_TYPE = "message_type";
    private static final String OFFSET_TIMESTAMP = "offset_timestamp";

    // 可选字段 是否有offset_timestamp_ms字段
    public boolean hasOffsetTimestampMs = false;

    // 信令文件
    public File signalFile;

    // 额外的信令文件
    public File extraSignalFile;

    // 打开标识
    public boolean opened;

    // 用户流信令
    public boolean enableUserSignal;
    // 用户流信令选择器
    public UserSelector userSignalSelector = new UserSelector();

    // 时间线信令选择器
    public DocSignalSelector timelineSelector = new DocSignalSelector();
    //doc下面的绘制数据
    public ShapeMessageBuffer shapeSelector = new ShapeMessageBuffer();
    /**
     * Read by getLatestNotice and also sliced by sliceSignals.
     */
    public NoticeSelector noticeSelector = new NoticeSelector();
    // 白板信令选择
    public WhiteboardSignalSelector whiteboardSelector = new WhiteboardSignalSelector();
    // 发布媒体信令选择
    public MediaPublishSignalSelector mediaPublishSelector = new MediaPublishSignalSelector();
    // 播放音视频信令选择
    public PlayMediaSegmenter playMediaSelector = new PlayMediaSegmenter();
    public QuizSignalSelector quizSelector = new QuizSignalSelector();
    // 自定义投屏选择
    public CustomCastSignalSelector customCastSelector = new CustomCastSignalSelector();
    //播放云视频
    public CloudVideoSignalSelector cloudVideoSelector = new CloudVideoSignalSelector();
    /**
     * Its collected signals are handed to timelineSelector at the end of open.
     */
    public DocViewUpdateSelector docViewUpdateSelector = new DocViewUpdateSelector();
    public DocUpdateSelector docUpdateSelector = new DocUpdateSelector();
    // 其他信令选择
    public OtherSignalSelector otherSelector = new OtherSignalSelector();

    /**
     * Order decides ownership: a message goes to the first selector returning true, so each
     * selector sees only messages declined by those before it. otherSelector sits last, and open
     * appends userSignalSelector after it.
     */
    public List<SignalSelector> selectors = new ArrayList<>(Arrays.asList(
            timelineSelector,
            shapeSelector,
            noticeSelector,
            whiteboardSelector,
            mediaPublishSelector,
            playMediaSelector,
            quizSelector,
            customCastSelector,
            cloudVideoSelector,
            docViewUpdateSelector,
            docUpdateSelector,
            otherSelector));
    /**
     * These are the selectors sliceSignals merges; timelineSelector, shapeSelector and
     * userSignalSelector are queried through their own methods instead.
     */
    public SignalSelector[] visibleSelectors = new SignalSelector[]{
            noticeSelector,
            whiteboardSelector,
            mediaPublishSelector,
            playMediaSelector,
            quizSelector,
            customCastSelector,
            cloudVideoSelector,
            docViewUpdateSelector,
            docUpdateSelector,
            otherSelector,
    };

    public SignalFile(File signalFile, File extraSignalFile, boolean enableUserSignal) {
        this.signalFile = signalFile;
        this.extraSignalFile = extraSignalFile;
        this.enableUserSignal = enableUserSignal;
    }

    /**
     * 获取信令文件打开状态
     *
     * @return 信令文件打开状态
     */
    public boolean isOpen() {
        return opened;
    }

    /**
     * 关闭文件
     */
    public void close() {
        SALog.log("close isOpen=false");
        opened = false;
        for (SignalSelector selector : selectors) {
            selector.clear();
        }
    }

    /**
     * 打开文件
     *
     * @throws IOException IO错误
     */
    public void open() throws IOException {
        // Opening twice without close is refused, so signals are not read again into the same
        // selectors.
        if (isOpen()) {
            throw new IllegalStateException("已经打开了信令文件，需要再次打开请先关闭文件!");
        }
        // 判断用户流信令是否开启
        if (enableUserSignal && BJYPlayerSDK.enablePlaybackUserSignal) {
            selectors.add(userSignalSelector);
        }

        // 解析信令
        JsonReader jsonReader = PBJsonUtils.gson.newJsonReader(new FileReader(signalFile));
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            readSignal(jsonReader);
        }
        jsonReader.endArray();
        jsonReader.close();

        // Extra-file signals are dispatched after all main-file signals, into the same selectors.
        if (null != extraSignalFile) {
            jsonReader = PBJsonUtils.gson.newJsonReader(new FileReader(extraSignalFile));
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                readSignal(jsonReader);
            }
            jsonReader.endArray();
            jsonReader.close();
        }

        // Runs once after both files are read so each selector can finalize its list, as the cloud
        // video selector does by inserting its placeholder.
        for (SignalSelector signalSelector : selectors) {
            signalSelector.onSelectionEnd();
        }

        // Needs docViewUpdateSelector and shapeSelector to be finalized, so it must come after
        // onSelectionEnd.
        timelineSelector.updateWithSignals(docViewUpdateSelector.getSignals(), shapeSelector.getShapes());
        // Set only after everything is read, so an IOException during reading leaves the file
        // closed.
        opened = true;
    }

    /**
     * 获取信令的滑动窗口
     *
     * @param fromSeconds       时间单位是秒
     * @param toSeconds         时间对位是秒
     * @param reset 是否是直接跨越
     * @return 滑动窗口信令
     */
    public List<? extends SignalMessage> sliceSignals(int fromSeconds, int toSeconds, boolean reset) {
        checkOpen();
        List<SignalMessage> messages = new LinkedList<>();
        // Results are concatenated selector by selector in visibleSelectors order, not merged by
        // time, and a null slice is skipped.
        for (SignalSelector selector : visibleSelectors) {
            List<? extends SignalMessage> list = selector.slice(fromSeconds, toSeconds, reset);
            if (null != list) {
                messages.addAll(list);
            }
        }
        return messages;
    }

    /**
     * 获取点按数据
     */
    public List<? extends SignalMessage> sliceDocSignals(String docId, int page, int fromSeconds, int toSeconds) {
        checkOpen();

        // The selector's result is copied into a new LinkedList before it is returned.
        return new LinkedList<>(shapeSelector.filterFromStart(docId, page, fromSeconds, toSeconds));
    }

    /**
     * 获取涂鸦数据
     */
    public List<? extends SignalMessage> sliceWhiteboardSignals(String docId, int page, int fromSeconds, int toSeconds) {
        checkOpen();

        return new LinkedList<>(shapeSelector.filterFromEnd(docId, page, fromSeconds, toSeconds));
    }

    public List<? extends SignalMessage> sliceUserSignals(int toSeconds) {
        checkOpen();

        return new LinkedList<>(userSignalSelector.getUsersBefore(toSeconds));
    }

    /**
     * 获取流信令的滑动窗口
     *
     * @param fromSeconds       时间单位是秒
     * @param toSeconds         时间对位是秒
     * @param reset 是否是直接跨越
     * @return 滑动窗口信令
     */
    public List<? extends SignalMessage> sliceListSignals(int fromSeconds, int toSeconds, boolean reset) {
        checkOpen();

        return new LinkedList<>(userSignalSelector.slice(fromSeconds, toSeconds, reset));
    }

    /**
     * 获取某个时间多发起的PPT信令
     *
     * @return 某个时间点上发的PPT信令
     */
    public SignalMessage getSignalAt(int second) {
        checkOpen();
        return timelineSelector.getSignalAt(second);
    }

    /**
     * 获取时间线信令
     *
     * @return 时间线信令列表
     */
    public List<? extends SignalMessage> getTimelineSignals() {
        checkOpen();
        return timelineSelector.getDocSignals();
    }

    /**
     * 获取时间线信令
     *
     * @return 时间线信令id
     */
    public String getTimelineDocIds() {
        return timelineSelector.getDocIds();
    }

    public List<String> getCloudVideoFids() {
        return cloudVideoSelector.getCloudVideoFids();
    }

    /**
     * 获取PPT翻页信令列表
     *
     * @return PPT翻页信令列表
     */
    public List<DocSignal> getPageChangeSignals() {
        checkOpen();
        return timelineSelector.getPageChangeSignals();
    }

    /**
     * 获取最新公告信令
     */
    public List<? extends SignalMessage> getLatestNotice() {
        checkOpen();
        return noticeSelector.getLatest();
    }

    public boolean hasOffsetTimestampMs() {
        return hasOffsetTimestampMs;
    }

    /**
     * 读取一条信令，交给第一个接受它的选择器
     */
    public final void readSignal(JsonReader jsonReader) throws IOException {
        // Reads exactly one element of any kind, so skipping a non-object still advances the
        // reader to the next element.
        JsonElement peek = TypeAdapters.JSON_ELEMENT.read(jsonReader);
        if (!(peek instanceof JsonObject)) {
            return;
        }
        JsonObject json = (JsonObject) peek;

        // 是否包含message_type字段
        if (!json.has(MESSAGE_TYPE)) {
            return;
        }

        String key = json.get(MESSAGE_TYPE).getAsString();

        int timestamp;
        // wb messages get timestamp -1 and need no offset_timestamp; any other message without it
        // is dropped.
        if ("wb".equals(key)) {
            timestamp = -1;
        } else {
            if (!json.has(OFFSET_TIMESTAMP)) {
                return;
            }
            timestamp = json.get(OFFSET_TIMESTAMP).getAsInt();
        }

        // Latches true once any signal carries offset_timestamp_ms.
        if (!hasOffsetTimestampMs && json.has("offset_timestamp_ms")) {
            hasOffsetTimestampMs = true;
        }

        // Stops at the first selector that accepts; if none accepts, the signal is discarded.
        for (SignalSelector selector : selectors) {
            if (selector.doSelector(key, timestamp, json)) {
                break;
            }
        }
    }

    // 未打开时只记录错误日志，不抛异常
    public final void checkOpen() {
        if (!isOpen()) {
            // The stack trace of a fresh Throwable records which caller queried the closed file.
            AliYunLogHelper.getInstance().addErrorLog("信令文件还未打开 \n" + Log.getStackTraceString(new Throwable()));
            Log.e("SignalFile", "信令文件还未打开");
        }
    }
}
