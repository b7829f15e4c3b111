/*
 * Replays a recorded class to a listener as if it came from a live server, reading timed signals
 * from a SignalFile and chat from a SignalCache. Public methods only enqueue SignalCommand objects
 * with an opType onto commandQueue; the single SignalPlaybackThread opens the file, then takes
 * commands in order and dispatches them to sendPage, sendUsersAndMessages and the other senders,
 * which push typed lists ("doc_list", "shape_list", "user_list", "message_list") through
 * notifySignalListWithType. The worker is created here but started elsewhere, and openLatch lets
 * getDocIds wait until the file open has been attempted. Position, speed and the shape* fields are
 * shared between the worker, a per-window Timer thread and callers.
 */
package com.baijiayun.playback.signalanalysisengine;

import android.text.TextUtils;

import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.livebase.network.alilog.AliYunLogHelper;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineBean;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineListBean;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineTextBean;
import com.baijiayun.playback.dataloader.PlayerDataLoader;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.playback.util.RoomOutlineUtil;
import com.baijiayun.videoplayer.DocSignal;
import com.baijiayun.videoplayer.PlaybackDocListVM;
import com.baijiayun.videoplayer.SALog;
import com.baijiayun.videoplayer.SignalCache;
import com.baijiayun.videoplayer.SignalFile;
import com.baijiayun.videoplayer.SignalMessage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;

public class MockSignalServer {
    /**
     * Each notify method copies this into a local before the null check, so a concurrent
     * setSignalListener cannot null it between the check and the call.
     */
    public SAEngine.OnSignalListener signalListener;
    public SignalFile dataSource;
    /**
     * Length in seconds of each playback window built by opType 5; changed only by an opType 1
     * command.
     */
    public float speed = 1.0F;
    public SignalCache messageSource;
    /**
     * Unbounded FIFO queue: callers offer from any thread and the worker take()s, so commands are
     * applied in the order they were issued.
     */
    public LinkedBlockingDeque<SignalCommand> commandQueue = new LinkedBlockingDeque<>();
    public SignalPlaybackThread worker;
    /**
     * Start of the most recent window, written by the worker on seek (2) and position update (5).
     */
    public int position;
    public Timer shapeTimer;
    /**
     * Progress and end, in file milliseconds, of the timer that spreads one window's shapes. A
     * seek sets shapeOffset to 0, so the catch-up check in opType 5 is skipped on the first update
     * after a seek.
     */
    public int shapeOffset = -1000, shapeEnd = -1000;
    /**
     * Milliseconds of file time covered by each 100 ms timer tick; one tenth of the current
     * window.
     */
    public int shapeStepDuration;
    public static final Object sendLock = new Object();
    public Disposable downloadDisposable;
    public PlayerDataLoader dataLoader;
    /**
     * -1 until setMessageGroup is called; setMessageGroup ignores a repeat of the current value.
     */
    public int messageGroup = -1;
    public boolean teacherOnly = false;
    /**
     * Released once the worker has tried to open the signal file, whether or not it succeeded.
     */
    public final CountDownLatch openLatch = new CountDownLatch(1);

    /**
     * Only stores the sources and builds the pipeline; no signal is sent until the worker runs.
     */
    public MockSignalServer(SignalFile signalFile, SignalCache messageSource) {
        this.dataSource = signalFile;
        this.messageSource = messageSource;
        // Started by SAEngine.start once the listener is set, so the first doc list is not lost.
        worker = new SignalPlaybackThread();

        dataLoader = PlayerDataLoader.getInstance(null);
        // Without segments there is no download and the constructor never enqueues opType 6.
        if (messageSource.getSegments()!=null){
            // Each segment is downloaded via flatMap, then its offsets are read and it is marked
            // complete on the io scheduler before it reaches the buffer.
            downloadDisposable = Observable.fromArray(messageSource.getSegments())
                    .flatMap(segment -> dataLoader.getDownloadFileSegmentObservable(segment))
                    .subscribeOn(Schedulers.io())
                    .doOnNext(segment -> {
                        segment.readOffsets();
                        segment.setCompleted(true);
                    })
                    .buffer(messageSource.getSegments().length)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(segments -> {
                        LPLogger.e("SAEngine", "download chat segment " + segments.size());
                        requestAllMessages();
                    }, throwable -> {
                        throwable.printStackTrace();
                        LPLogger.e("SAEngine", "download chat segment failed");
                        requestAllMessages();
                    });
        }
    }

    /**
     * Sends signals with no type label. Exceptions thrown by the listener are printed and
     * swallowed, so one bad callback cannot stop the worker loop.
     */
    public final void notifySignalList(List<? extends SignalMessage> signals) {
        try {
            SAEngine.OnSignalListener listener = signalListener;
            if (listener != null) listener.onSignalRecv(null, signals);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void notifySignalListWithType(List<? extends SignalMessage> signals, String msgType) {
        try {
            SAEngine.OnSignalListener listener = signalListener;
            if (listener != null) listener.onSignalRecv(null, signals, msgType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * from and to are seconds, with to exclusive. For a file with millisecond offsets they are
     * scaled: from=10, to=12 gives f=10000, t=12000, last=11000. sendUsersAndMessages still
     * receives the unscaled seconds.
     */
    public final void sendPage(int from, int to, boolean skipChat, boolean catchUp) {
        int f = from, t = to, last = to - 1;
        if (dataSource.hasOffsetTimestampMs()) {
            f *= 1000;
            t *= 1000;
            last *= 1000;
        }

        // A catch-up (after a jump) takes the doc state at the last second of the range.
        // Otherwise it takes the doc state at its start.
        DocSignal docSignal = catchUp
                ? (DocSignal) dataSource.getSignalAt(last)
                : (DocSignal) dataSource.getSignalAt(f);
        // When no doc is active at that time the method ends here, so users, other signals and
        // chat for the range are not sent either.
        if (docSignal == null) {
            return;
        }
        List<DocSignal> docSignals = new ArrayList<>(1);
        docSignals.add(docSignal);
        notifySignalListWithType(docSignals, "doc_list");
        int page = docSignal.getPage();

        // A catch-up resends the page's whiteboard signals. Otherwise it sends only the doc signals
        // that fall inside the interval.
        List<? extends SignalMessage> docDrawsInCurrentOffset = catchUp
                ? dataSource.sliceWhiteboardSignals(docSignal.getDocId(), page, f, t)
                : dataSource.sliceDocSignals(docSignal.getDocId(), page, f, t);
        notifySignalListWithType(docDrawsInCurrentOffset, "shape_list");

        sendUsersAndMessages(from, to, skipChat, catchUp);
    }

    /**
     * Sends user lists, then untyped signals, then chat, all for [from, to) in seconds; catchUp is
     * passed to the slices so they can return state rather than only new events.
     */
    public final void sendUsersAndMessages(int from, int to, boolean skipChat, boolean catchUp) {
        List<? extends SignalMessage> lists = dataSource.sliceListSignals(from, to, catchUp);
        notifySignalListWithType(lists, "user_list");

        List<? extends SignalMessage> signals = dataSource.sliceSignals(from, to, catchUp);
        notifySignalList(signals);

        // skipChat=true leaves the chat out.
        if (skipChat) return;

        List<? extends SignalMessage> chatMessages;
        if (catchUp) {
            // A catch-up asks for recent messages up to to; normal playback takes only the
            // messages inside the slice.
            chatMessages = messageSource.getRecent(from, to);
        } else {
            chatMessages = messageSource.slice(from, to);
        }
        notifySignalListWithType(chatMessages, "message_list");
    }

    /**
     * f and t are already in file units. A null docSignal is looked up at f, and nothing is sent
     * when none exists there.
     */
    public final void sendShapeList(DocSignal docSignal, int f, int t) {
        if (docSignal == null){
            docSignal = (DocSignal) dataSource.getSignalAt(f);
        }
        if (docSignal == null){
            return;
        }
        List<? extends SignalMessage> docDrawsInCurrentOffset = dataSource.sliceDocSignals(docSignal.getDocId(), docSignal.getPage(), f, t);
        notifySignalListWithType(docDrawsInCurrentOffset, "shape_list");
    }

    /**
     * A null previous signal counts as a different page, so the first page-change signal always
     * starts a new outline entry.
     */
    public final boolean isSameDocPage(DocSignal docSignal, DocSignal hisDocSignal) {
        if (hisDocSignal == null) return false;
        return TextUtils.equals(docSignal.getDocId(), hisDocSignal.getDocId()) &&
                docSignal.getPage() == hisDocSignal.getPage();
    }

    /**
     * The offset argument only appears in the log; the sent message is stamped with the field
     * position.
     */
    public final void sendClearMessageOnly(int offset) {
        SALog.log("mock_clear_message_only" + offset);
        SignalMessage signalMessage = new SignalMessage(PBJsonUtils.toJsonObject("{\"message_type\":\"mock_clear_message_only\"}"), position, "mock_clear_message_only");
        List<SignalMessage> messages = new ArrayList<>(1);
        messages.add(signalMessage);
        notifySignalList(messages);
    }

    public void setSignalListener(SAEngine.OnSignalListener listener) {
        this.signalListener = listener;
    }

    /**
     * A negative target is clamped to 0, and a seek that ends where it started is dropped: seek(5,
     * -3) enqueues a seek to 0, while seek(0, -3) enqueues nothing.
     */
    public void seek(int oldPos, int newPos) {
        newPos = Math.max(0, newPos);
        if (newPos == oldPos) {
            return;
        }
        SignalCommand command = new SignalCommand();
        command.opType = 2;
        command.value = newPos;
        command.fromValue = oldPos;
        commandQueue.offer(command);
    }

    /**
     * The worker uses value as the window start in the same units as sendPage's from, multiplying
     * by 1000 for millisecond files. Negative values are clamped to 0, and after queuing, any
     * threads waiting on sendLock are woken.
     */
    public void updatePosition(int offsetTimeMs) {
        offsetTimeMs = Math.max(0, offsetTimeMs);
        SignalCommand command = new SignalCommand();
        command.opType = 5;
        command.value = offsetTimeMs;
        commandQueue.offer(command);
        synchronized (sendLock) {
            sendLock.notifyAll();
        }
    }

    /**
     * The page number travels in value; the worker returns every whiteboard signal for that page
     * from the start up to the current position.
     */
    public void requestDocShapes(String docId, int page) {
        SignalCommand command = new SignalCommand();
        command.opType = 3;
        command.docId = docId;
        command.value = page;
        commandQueue.offer(command);
    }

    public void requestAllUsers() {
        SignalCommand command = new SignalCommand();
        command.opType = 4;
        commandQueue.offer(command);
    }

    public void requestAllMessages() {
        SignalCommand command = new SignalCommand();
        command.opType = 6;
        commandQueue.offer(command);
    }

    /**
     * Ignored when unchanged; otherwise value 1 makes the worker restrict the cache to public
     * messages and resend chat.
     */
    public void setTeacherOnly(boolean teacherOnly) {
        if (teacherOnly == this.teacherOnly) return;
        this.teacherOnly = teacherOnly;
        SignalCommand command = new SignalCommand();
        command.opType = 8;
        command.value = teacherOnly ? 1 : 0;
        commandQueue.offer(command);
    }

    public void setMessageGroup(int messageGroup) {
        if (messageGroup == this.messageGroup) return;
        this.messageGroup = messageGroup;
        SignalCommand command = new SignalCommand();
        command.opType = 9;
        command.value = messageGroup;
        commandQueue.offer(command);
    }

    public void requestAnnouncement() {
        SignalCommand command = new SignalCommand();
        command.opType = 7;
        commandQueue.offer(command);
    }

    /**
     * Interrupting the worker makes commandQueue.take throw, which ends its loop; its finally
     * block then closes the file and clears the message cache. The download is disposed so its
     * callback cannot enqueue more commands.
     */
    public void release() {
        if (shapeTimer != null) {
            shapeTimer.cancel();
        }
        worker.interrupt();
        RxUtils.dispose(downloadDisposable);
        LPLogger.e("MockServer", "release");
    }

    public String getJoinedDocIds() {
        return dataSource.getTimelineDocIds();
    }

    /**
     * Blocks until the worker has attempted the open. If interrupted, the flag is restored and
     * whatever the file currently holds is returned.
     */
    public List<String> getDocIds() {
        // The fids are only known once the worker has parsed the file, so this waits for it.
        try {
            openLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return dataSource.getCloudVideoFids();
    }

    /**
     * For each outline item, adds a type 0 header and then one type 1 entry per step-0 page-change
     * signal of that doc whose doc and page differ from the signal just before it in the list.
     * With signals A/1, A/1, B/1, A/1, doc A gets entries for the first and fourth.
     */
    public List<RoomOutlineBean> buildRoomOutline(List<RoomOutlineListBean.RoomOutlineData> roomOutlineDataList, List<PlaybackDocListVM.DocInfo> docInfos) {
        List<RoomOutlineBean> roomOutlineBeans = new ArrayList<>();
        List<DocSignal> messageSignals = dataSource.getPageChangeSignals();

        //排序
        RoomOutlineUtil.sortRoomOutlineList(roomOutlineDataList, messageSignals);

        for (RoomOutlineListBean.RoomOutlineData outlineItem : roomOutlineDataList) {
            String docId = outlineItem.getDocId();
            DocSignal un_doc_signal = null;
            RoomOutlineBean rootBean = new RoomOutlineBean(docId, 0);
            RoomOutlineUtil.initRoomOutline(rootBean, docInfos);
            roomOutlineBeans.add(rootBean);
            for (DocSignal docSignal : messageSignals) {
                if (TextUtils.equals(docSignal.getDocId(), docId) && docSignal.getStep() == 0 && !isSameDocPage(docSignal, un_doc_signal)) {
                    RoomOutlineTextBean outlineBean = RoomOutlineUtil.findFromList(roomOutlineDataList, docId, docSignal.getPage());
                    RoomOutlineBean outlineBean1 = new RoomOutlineBean(docId, 1, outlineBean, docSignal);
                    roomOutlineBeans.add(RoomOutlineUtil.initRoomOutline(outlineBean1, docInfos));
                }
                un_doc_signal = docSignal;
            }
        }

        // Drop doc headers that have no page entries following them
        int i = 0;
        // Removes headers followed by another header or by nothing: [0,0,1,0] drops index 0 to
        // give [0,1,0], then drops the trailing header to give [0,1]. i does not advance after a
        // removal, so the shifted element is checked too.
        while (i < roomOutlineBeans.size()) {
            if (roomOutlineBeans.get(i).getType() == 0) {
                int j = i + 1;
                if (j == roomOutlineBeans.size() || roomOutlineBeans.get(j).getType() == 0) {
                    roomOutlineBeans.remove(i);
                    continue;
                }
            }
            i++;
        }

        return roomOutlineBeans;
    }

    /**
     * opType codes handled by the worker: 1 speed, 2 seek, 3 doc shapes, 4 users, 5 position
     * update, 6 all messages, 7 announcement, 8 teacher-only filter, 9 chat group. The meaning of
     * value depends on opType.
     */
    public static final class SignalCommand {
        public int opType;
        public String docId;
        public int value;
        public int fromValue;
        public float speed;
    }

    public class SignalPlaybackThread extends Thread {
        @Override
        public void run() {
            try {
                // open can throw IOException or IllegalStateException; either skips the command
                // loop and goes to the handlers below, with the finally block still releasing
                // openLatch.
                dataSource.open();
                openLatch.countDown();
                SALog.log("SignalFile has been open");
                // The whole doc timeline goes out first, then a chat-free catch-up from -1 to the
                // current position, before any queued command is handled.
                notifySignalListWithType(dataSource.getTimelineSignals(), "doc_list");
                sendPage(-1, position, true, true);
                position = 0;
                int currentPosition = position;
                // Thread.interrupted clears the flag it reads, so an interrupt seen here ends the
                // loop once.
                while (!Thread.interrupted()) {
                    try {
                        SignalCommand command = commandQueue.take();
                        if (command == null) {
                            continue;
                        }
                        switch (command.opType) {
                            case 1:
                                SALog.log("speedUp " + command.speed);
                                speed = command.speed;
                                break;
                            case 2:
                                SALog.log("SAEngine2 seek from=" + command.fromValue + ", to=" + command.value);
                                // Window ends are exclusive, so both ends are shifted by one. A
                                // forward seek from 10 to 20 sends a catch-up for [11, 21). A
                                // backward seek from 20 to 10 gives 11 <= 21, so the client is
                                // told to clear its cache and gets a full catch-up from -1 to 11.
                                shapeOffset = 0;
                                position = command.value;
                                currentPosition = position + 1;
                                int fromValue = command.fromValue + 1;
                                // Stops the previous window's shape ticks so they cannot send
                                // shapes from before the new position.
                                if (shapeTimer != null) {
                                    shapeTimer.cancel();
                                    shapeTimer = null;
                                }
                                if (currentPosition > fromValue) {
                                    sendPage(fromValue, currentPosition, false, true);
                                } else {
                                    SignalMessage signalMessage = new SignalMessage(PBJsonUtils.toJsonObject("{\"message_type\":\"mock_clear_cache\"}"), currentPosition, "mock_clear_cache");
                                    List<SignalMessage> messages = new ArrayList<>();
                                    messages.add(signalMessage);
                                    notifySignalList(messages);
                                    sendPage(-1, currentPosition, false, true);
                                }
                                break;
                            case 3:
                                SALog.log("SAEngine2 get doc shapes docId:" + command.docId + ", page:" + command.value + ", endOffset:" + currentPosition);
                                // Starts at -1 (or -1000 ms) so signals at time 0 fall inside the
                                // slice.
                                int f = -1;
                                int t = currentPosition;
                                if (dataSource.hasOffsetTimestampMs()) {
                                    f = -1000;
                                    t *= 1000;
                                }
                                List<? extends SignalMessage> docs = dataSource.sliceWhiteboardSignals(
                                        command.docId, command.value, f, t);
                                notifySignalListWithType(docs, "shape_list");
                                break;
                            case 4:
                                SALog.log("get all users " + currentPosition);
                                List<? extends SignalMessage> lists = dataSource.sliceUserSignals(currentPosition);
                                notifySignalListWithType(lists, "user_list");
                                break;
                            case 5:
                                position = command.value;
                                // The window covers speed seconds, truncated: position 30 with
                                // speed 1.5 gives 31, and with speed 2 gives 32.
                                currentPosition = (int) (position + speed * 1.0F);
                                SALog.log("update position " + command.value + " ~ " + currentPosition);
                                // Second-resolution files get one sendPage per update and no
                                // timer.
                                if (!dataSource.hasOffsetTimestampMs()) {
                                    sendPage(position, currentPosition, false, false);
                                    break;
                                }
                                if (shapeTimer != null) {
                                    shapeTimer.cancel();
                                    shapeTimer = null;
                                }
                                // When the previous timer had not reached the new start, its
                                // remaining shapes are sent at once: timer at 30600 ms and new
                                // position 31 sends 30600 to 31000, so no stroke is skipped.
                                if (shapeOffset > 0 && shapeOffset < position * 1000) {
                                    SALog.log("shapeOffset " + shapeOffset + ", shapeStepDuration=" + shapeStepDuration + ",page");
                                    SALog.log("手动补一次 " + shapeOffset + " ~ " + position * 1000);
                                    sendShapeList(null, shapeOffset, position * 1000);
                                }
                                sendUsersAndMessages(position, currentPosition, false, false);
                                // Spread the shape signals of this interval over ten timer steps
                                shapeStepDuration = (currentPosition - position) * 1000 / 10;
                                shapeOffset = position * 1000;
                                shapeEnd = currentPosition * 1000;
                                shapeTimer = new Timer();
                                shapeTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // isInterrupted here is the worker thread's; the task
                                        // cancels itself once the window is done, the worker is
                                        // interrupted or the file is closed.
                                        if (shapeOffset < shapeEnd && !isInterrupted() && dataSource.isOpen()) {
                                            DocSignal docSignal = (DocSignal) dataSource.getSignalAt(shapeOffset);
                                            List<DocSignal> docSignals = new ArrayList<>(1);
                                            docSignals.add(docSignal);
                                            notifySignalListWithType(docSignals, "doc_list");
                                            sendShapeList(docSignal, shapeOffset, shapeOffset + shapeStepDuration);
                                            shapeOffset += shapeStepDuration;
                                        } else {
                                            cancel();
                                        }
                                    }
                                }, 0L, 100L);
                                break;
                            case 6:
                                SALog.log("get all messages " + currentPosition);
                                // Replaces the shown chat with at most 200 messages from the
                                // start up to the current position, which the one-second slices
                                // may have begun to send.
                                sendClearMessageOnly(currentPosition);
                                List<? extends SignalMessage> messages = messageSource.sliceWithLimit(-1, currentPosition, 200, true);
                                notifySignalListWithType(messages, "message_list");
                                break;
                            case 7:
                                SALog.log("get announcement " + currentPosition);
                                List<? extends SignalMessage> signals = dataSource.getLatestNotice();
                                notifySignalList(signals);
                                break;
                            case 8:
                                // Clears the shown chat, resets the cache index, and resends
                                // recent messages up to the current position in the new order.
                                sendClearMessageOnly(currentPosition);
                                // value 1 restricts the cache to public messages; resetIndex lets
                                // getRecent read the cache again from the start.
                                messageSource.setPublicOnly(command.value == 1);
                                messageSource.resetIndex();
                                List<? extends SignalMessage> recent = messageSource.getRecent(-1, currentPosition);
                                notifySignalListWithType(recent, "message_list");
                                break;
                            case 9:
                                // Same clear-and-resend as toggling chat, after setting the chat
                                // group filter (-1 keeps every group).
                                sendClearMessageOnly(currentPosition);
                                messageSource.setGroupId(command.value);
                                messageSource.resetIndex();
                                List<? extends SignalMessage> sameTimeRecent = messageSource.getRecent(-1, currentPosition);
                                notifySignalListWithType(sameTimeRecent, "message_list");
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (e instanceof InterruptedException) {
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                SALog.log("SignalFile open Failed.");
                AliYunLogHelper.getInstance().addErrorLog("SignalFile open Failed.");
            } catch (IllegalStateException e) {
                e.printStackTrace();
                SALog.log("SignalFile json error.");
                AliYunLogHelper.getInstance().addErrorLog("SignalFile json error.");
            } finally {
                // Runs on every exit path, so getDocIds never stays blocked; a second countDown on
                // the released latch has no effect. The timer is stopped before the file is closed
                // and the cache is cleared.
                openLatch.countDown();
                if (shapeTimer != null) {
                    shapeTimer.cancel();
                    shapeTimer = null;
                }
                dataSource.close();
                messageSource.clear();
            }
            SALog.log("MockServer has been destroy.");
        }
    }
}
