/*
 * Turns room-server events about answers, quizzes, questions and the timer into observables for
 * the playback UI. start creates the subjects and subscribes to websocket and room-server streams,
 * each observed on the Android main thread. Answer and quiz events are forwarded only while the
 * room listener enables playback quiz and answer. Question pull, publish and send results edit the
 * shared questionList, re-sort it by numeric id and emit it through a BehaviorSubject. destroy
 * completes the subjects and disposes the subscriptions. The constructor calls start, so the
 * getters work right after construction.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.livebase.models.LPJsonModel;
import com.baijiayun.livebase.utils.LPObservable;
import com.baijiayun.livebase.utils.LPWSResponseEmitter;
import com.baijiayun.playback.bean.models.LPAnswerEndModel;
import com.baijiayun.playback.bean.models.LPAnswerModel;
import com.baijiayun.playback.bean.models.LPBJTimerModel;
import com.baijiayun.playback.bean.models.LPQuestionPubModel;
import com.baijiayun.playback.bean.models.LPQuestionPullListItem;
import com.baijiayun.playback.bean.models.LPQuestionPullResItem;
import com.baijiayun.playback.bean.models.LPQuestionPullResModel;
import com.baijiayun.playback.bean.models.LPQuestionSendModel;
import com.baijiayun.playback.bean.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.viewmodel.ToolBoxVM;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuizAnswerVM extends BaseVM implements ToolBoxVM {

    /**
     * Holds every subscription made in start, so destroy can drop them together.
     */
    public CompositeDisposable disposables;
    /**
     * Shared by the pull, publish, send and clear-cache handlers, each of which is observed on the
     * main thread.
     */
    public List<LPQuestionPullResItem> questionList = new ArrayList<>();
    public PublishSubject<LPAnswerModel> answerStartSubject;
    public PublishSubject<LPAnswerEndModel> answerEndSubject;
    public PublishSubject<LPJsonModel> quizStartSubject;
    public PublishSubject<LPJsonModel> quizEndSubject;
    /**
     * A BehaviorSubject replays the last emitted queue to new subscribers. The PublishSubjects
     * above pass only events that arrive after subscription.
     */
    public BehaviorSubject<List<LPQuestionPullResItem>> questionQueueSubject;

    public QuizAnswerVM(LPSDKContext lpSDKContext) {
        super(lpSDKContext);
        start();
    }

    @Override
    public void start() {
        disposables = new CompositeDisposable();
        answerStartSubject = PublishSubject.create();
        answerEndSubject = PublishSubject.create();
        quizStartSubject = PublishSubject.create();
        quizEndSubject = PublishSubject.create();
        questionQueueSubject = BehaviorSubject.create();
        // Each emitter is bound to one message key, such as answer_start, and one model class. The
        // room server is cast to SAEngineWSServer, so any other server type throws
        // ClassCastException here.
        Observable<LPAnswerModel> onAnswerStart = LPObservable.create(new LPWSResponseEmitter<LPAnswerModel>((SAEngineWSServer) getLPSDKContext().getRoomServer(), LPAnswerModel.class, "answer_start"));
        Observable<LPAnswerEndModel> onAnswerEnd = LPObservable.create(new LPWSResponseEmitter<LPAnswerEndModel>((SAEngineWSServer) getLPSDKContext().getRoomServer(), LPAnswerEndModel.class, "answer_end"));
        Observable<LPJsonModel> onQuizStart = LPObservable.create(new LPWSResponseEmitter<LPJsonModel>((SAEngineWSServer) getLPSDKContext().getRoomServer(), LPJsonModel.class, "quiz_start"));
        Observable<LPJsonModel> onQuizEnd = LPObservable.create(new LPWSResponseEmitter<LPJsonModel>((SAEngineWSServer) getLPSDKContext().getRoomServer(), LPJsonModel.class, "quiz_end"));
        // The filter checks enablePlaybackQuizAndAnswer on each event rather than once, so a later
        // change to it affects only later events.
        disposables.add(onAnswerStart.observeOn(AndroidSchedulers.mainThread()).filter(lpAnswerModel -> getLPSDKContext().getRoomListener().enablePlaybackQuizAndAnswer()).subscribe(o -> answerStartSubject.onNext(o)));
        disposables.add(onAnswerEnd.observeOn(AndroidSchedulers.mainThread()).filter(lpAnswerEndModel -> getLPSDKContext().getRoomListener().enablePlaybackQuizAndAnswer()).subscribe(o -> answerEndSubject.onNext(o)));
        disposables.add(onQuizStart.observeOn(AndroidSchedulers.mainThread()).filter(lpAnswerEndModel -> getLPSDKContext().getRoomListener().enablePlaybackQuizAndAnswer()).subscribe(o -> quizStartSubject.onNext(o)));
        disposables.add(onQuizEnd.observeOn(AndroidSchedulers.mainThread()).filter(lpAnswerEndModel -> getLPSDKContext().getRoomListener().enablePlaybackQuizAndAnswer()).subscribe(o -> quizEndSubject.onNext(o)));

        //收到清缓存通知时清空问答列表
        disposables.add(getLPSDKContext().getGlobalVM().getObservableOfMockClearCache().toFlowable(BackpressureStrategy.LATEST).observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpLoadConfigModel -> questionList.clear()));

        // Pull results are applied only while enablePlaybackQuestionAnswer is true; the publish
        // and send handlers below have no such check.
        disposables.add(getLPSDKContext().getRoomServer().getObservableOfQuestionPullRes().observeOn(AndroidSchedulers.mainThread()).filter(lpQuestionPullResModel -> getLPSDKContext().getRoomListener().enablePlaybackQuestionAnswer()).subscribe(new Consumer<LPQuestionPullResModel>() {
            @Override
            public void accept(LPQuestionPullResModel model) throws Exception {
                // A null or empty list emits nothing, so subscribers keep the previous queue.
                if (model.list != null && !model.list.isEmpty()) {
                    for (LPQuestionPullResItem item : model.list) {
                        // Keeps only items with the lowest status bit set; for example, status 3
                        // passes and status 2 is dropped.
                        if ((item.status & 1) > 0) {
                            questionList.add(item);
                        }
                    }
                    // Ids are compared as parsed integers, so "9" sorts before "10", which a
                    // string comparison would reverse. Every id must parse as an int, or the sort
                    // throws NumberFormatException.
                    Collections.sort(questionList, new Comparator<LPQuestionPullResItem>() {
                        @Override
                        public int compare(LPQuestionPullResItem o1, LPQuestionPullResItem o2) {
                            return Integer.parseInt(o1.id) - Integer.parseInt(o2.id);
                        }
                    });
                    // The same list instance is emitted each time, so a subscriber holding an
                    // earlier emission also sees later edits to it.
                    questionQueueSubject.onNext(questionList);
                }

            }
        }));

        disposables.add(getLPSDKContext().getRoomServer().getObservableOfQuestionPub().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LPQuestionPubModel>() {
            @Override
            public void accept(LPQuestionPubModel lpQuestionPubModel) throws Exception {

                // Breaking right after remove stops the for-each loop before its iterator can
                // throw ConcurrentModificationException.
                LPQuestionPullResItem existItem = null;
                for (LPQuestionPullResItem item : questionList) {
                    if (lpQuestionPubModel.id.equals(item.id)) {
                        existItem = item;
                        questionList.remove(item);
                        break;
                    }
                }
                LPQuestionPullResItem itemToDisplay = new LPQuestionPullResItem();
                itemToDisplay.id = lpQuestionPubModel.id;
                itemToDisplay.status = lpQuestionPubModel.status;
                // A publish with non-empty content replaces the item list. Otherwise the earlier
                // entry's list is carried over, or an empty list is used if the id was not in the
                // queue.
                if (lpQuestionPubModel.content != null && !lpQuestionPubModel.content.isEmpty()) {
                    itemToDisplay.itemList = lpQuestionPubModel.content;
                } else {
                    itemToDisplay.itemList = existItem != null ? existItem.itemList : new ArrayList<>();
                }
                // When the low status bit is clear, the item stays removed, and the list is
                // emitted without it.
                if ((itemToDisplay.status & 1) > 0) {
                    questionList.add(itemToDisplay);
                    Collections.sort(questionList, new Comparator<LPQuestionPullResItem>() {
                        @Override
                        public int compare(LPQuestionPullResItem o1, LPQuestionPullResItem o2) {
                            return Integer.parseInt(o1.id) - Integer.parseInt(o2.id);
                        }
                    });
                }
                questionQueueSubject.onNext(questionList);
            }
        }));

        // Send results with the low status bit clear are filtered out before they reach the
        // handler.
        disposables.add(getLPSDKContext().getRoomServer().getObservableOfQuestionSendRes().observeOn(AndroidSchedulers.mainThread()).filter(lpQuestionSendModel -> (lpQuestionSendModel.status & 1) > 0).subscribe(new Consumer<LPQuestionSendModel>() {
            @Override
            public void accept(LPQuestionSendModel lpQuestionSendModel) throws Exception {
                // Builds a new entry whose itemList holds a single item copied from the sent
                // message's content, sender and time.
                LPQuestionPullResItem itemToDisplay = new LPQuestionPullResItem();
                itemToDisplay.id = lpQuestionSendModel.id;
                itemToDisplay.status = lpQuestionSendModel.status;
                LPQuestionPullListItem listItem = new LPQuestionPullListItem();
                listItem.content = lpQuestionSendModel.content;
                listItem.from = lpQuestionSendModel.from;
                listItem.time = lpQuestionSendModel.time;
                List<LPQuestionPullListItem> itemList = new ArrayList<>();
                itemList.add(listItem);
                itemToDisplay.itemList = itemList;
                questionList.add(itemToDisplay);
                Collections.sort(questionList, new Comparator<LPQuestionPullResItem>() {
                    @Override
                    public int compare(LPQuestionPullResItem o1, LPQuestionPullResItem o2) {
                        return Integer.parseInt(o1.id) - Integer.parseInt(o2.id);
                    }
                });
                questionQueueSubject.onNext(questionList);
            }
        }));
    }

    @Override
    public void destroy() {
        // Completing the subjects ends the streams for current subscribers before the upstream
        // subscriptions are disposed. Calling start again creates new subjects, so existing
        // subscribers would have to subscribe again.
        answerStartSubject.onComplete();
        answerEndSubject.onComplete();
        quizStartSubject.onComplete();
        quizEndSubject.onComplete();
        questionQueueSubject.onComplete();
        RxUtils.dispose(disposables);
    }

    @Override
    public Observable<LPAnswerModel> getObservableOfAnswerStart() {
        return answerStartSubject;
    }

    @Override
    public Observable<LPAnswerEndModel> getObservableOfAnswerEnd() {
        return answerEndSubject;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizStart() {
        return quizStartSubject;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizEnd() {
        return quizEndSubject;
    }

    @Override
    public Observable<List<LPQuestionPullResItem>> getObservableOfQuestionQueue() {
        return questionQueueSubject;
    }

    @Override
    public Observable<LPBJTimerModel> getObservableOfBJTimerStart() {
        // Each timer getter filters the global timer stream by action: start, pause or stop. These
        // bypass the subjects, so each call returns a new filtered Observable.
        return getLPSDKContext().getGlobalVM().getObservableOfBJTimer().filter(new Predicate<LPBJTimerModel>() {
            @Override
            public boolean test(LPBJTimerModel lpbjTimerModel) {
                return "start".equals(lpbjTimerModel.action);
            }
        });
    }

    @Override
    public Observable<LPBJTimerModel> getObservableOfBJTimerPause() {
        return getLPSDKContext().getGlobalVM().getObservableOfBJTimer().filter(new Predicate<LPBJTimerModel>() {
            @Override
            public boolean test(LPBJTimerModel lpbjTimerModel) {
                return "pause".equals(lpbjTimerModel.action);
            }
        });
    }

    @Override
    public Observable<LPBJTimerModel> getObservableOfBJTimerEnd() {
        return getLPSDKContext().getGlobalVM().getObservableOfBJTimer().filter(new Predicate<LPBJTimerModel>() {
            @Override
            public boolean test(LPBJTimerModel lpbjTimerModel) {
                return "stop".equals(lpbjTimerModel.action);
            }
        });
    }
}
