/*
 * Turns room-server events into streams for answer start and end, quiz start and end, and a
 * question queue. Four websocket event streams are moved to the main thread and passed only while
 * the room listener allows playback quiz and answer, then re-emitted through subjects. The
 * questions list is built from pull responses, publish events and send responses, kept sorted by
 * numeric id, and emitted through a BehaviorSubject. The constructor calls start, so subjects
 * exist right away; destroy completes them and disposes every subscription.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.livebase.models.LPJsonModel;
import com.baijiayun.livebase.utils.LPObservable;
import com.baijiayun.livebase.utils.LPWSResponseEmitter;
import com.baijiayun.playback.bean.models.LPAnswerEndModel;
import com.baijiayun.playback.bean.models.LPAnswerModel;
import com.baijiayun.playback.bean.models.LPQuestionPullListItem;
import com.baijiayun.playback.bean.models.LPQuestionPullResItem;
import com.baijiayun.playback.context.LPSDKContext;
import com.baijiayun.playback.viewmodel.ToolBoxVM;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuestionAnswerVM extends BaseToolBoxVM implements ToolBoxVM {
    public CompositeDisposable disposables;
    public PublishSubject<LPAnswerModel> answerStartSubject;
    public PublishSubject<LPAnswerEndModel> answerEndSubject;
    public PublishSubject<LPJsonModel> quizStartSubject;
    public PublishSubject<LPJsonModel> quizEndSubject;
    /**
     * The BehaviorSubject replays the latest queue to each new subscriber, while the answer and
     * quiz PublishSubjects deliver only later events.
     */
    public BehaviorSubject<List<LPQuestionPullResItem>> questionQueueSubject;

    /**
     * Changed only inside main-thread subscribers; every emission passes this same list object
     * rather than a copy.
     */
    public List<LPQuestionPullResItem> questions = new ArrayList<>();

    public QuestionAnswerVM(LPSDKContext context) {
        super(context);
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

        // Each emitter listens on the room server for one event key and parses it into the given
        // class; the room server must be a SignalWsServer for the cast to succeed.
        Observable<LPAnswerModel> roomServerOfAnswerStart = LPObservable.create(
                new LPWSResponseEmitter<>((SignalWsServer) getSdkContext().getRoomServer(), LPAnswerModel.class, "answer_start"));

        Observable<LPAnswerEndModel> roomServerOfAnswerEnd = LPObservable.create(
                new LPWSResponseEmitter<>((SignalWsServer) getSdkContext().getRoomServer(), LPAnswerEndModel.class, "answer_end"));

        Observable<LPJsonModel> roomServerOfQuizStart = LPObservable.create(
                new LPWSResponseEmitter<>((SignalWsServer) getSdkContext().getRoomServer(), LPJsonModel.class, "quiz_start"));

        Observable<LPJsonModel> roomServerOfQuizEnd = LPObservable.create(
                new LPWSResponseEmitter<>((SignalWsServer) getSdkContext().getRoomServer(), LPJsonModel.class, "quiz_end"));

        disposables.add(roomServerOfAnswerStart
                .observeOn(AndroidSchedulers.mainThread())
                .filter(lpAnswerModel -> getSdkContext().getRoomListener().enablePlaybackQuizAndAnswer())
                .subscribe(answerModel -> {
                    answerStartSubject.onNext(answerModel);
                }));

        disposables.add(roomServerOfAnswerEnd
                .observeOn(AndroidSchedulers.mainThread())
                .filter(answerEndModel -> getSdkContext().getRoomListener().enablePlaybackQuizAndAnswer())
                .subscribe(answerEndModel -> {
                    answerEndSubject.onNext(answerEndModel);
                }));


        // One predicate gates both quiz streams.
        Predicate<LPJsonModel> condition = m -> getSdkContext().getRoomListener().enablePlaybackQuizAndAnswer();
        disposables.add(roomServerOfQuizStart
                .observeOn(AndroidSchedulers.mainThread())
                .filter(condition::test)
                .subscribe(jsonModel -> {
                    quizStartSubject.onNext(jsonModel);
                }));

        disposables.add(roomServerOfQuizEnd
                .observeOn(AndroidSchedulers.mainThread())
                .filter(condition::test)
                .subscribe(jsonModel -> {
                    quizEndSubject.onNext(jsonModel);
                }));

        // A cache clear empties the list without emitting a new queue; LATEST keeps only the
        // newest pending clear if the main thread lags.
        disposables.add(getSdkContext()
                .getGlobalVM()
                .getMockClearCacheSubject()
                .toFlowable(BackpressureStrategy.LATEST)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpMockClearCacheModel -> {
                    questions.clear();
                }));


        disposables.add(getSdkContext().getRoomServer()
                .getObservableOfQuestionPullRes()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(res -> getSdkContext().getRoomListener().enablePlaybackQuestionAnswer())
                .subscribe(lpQuestionPullResModel -> {
                    // Only items whose lowest status bit is set are kept: status 3 is added,
                    // status 2 is dropped. Items are appended without a duplicate check, and ids
                    // must parse as integers for the sort.
                    if (lpQuestionPullResModel.list != null && !lpQuestionPullResModel.list.isEmpty()) {
                        for (LPQuestionPullResItem questionPullResItem : lpQuestionPullResModel.list) {
                            if ((questionPullResItem.status & 1) > 0) {
                                questions.add(questionPullResItem);
                            }
                        }
                        // Sorts by ascending numeric id, so "9" comes before "10", unlike string
                        // order.
                        Collections.sort(questions, (o1, o2) -> Integer.parseInt(o1.id) - Integer.parseInt(o2.id));
                        questionQueueSubject.onNext(questions);
                    }
                }));

        disposables.add(getSdkContext().getRoomServer()
                .getObservableOfQuestionPub()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpQuestionPubModel -> {
                    // Any entry with the same id is removed first, and its itemList survives when
                    // the new event has no content; id 7 with status 1 and empty content is
                    // re-added with its old items.
                    LPQuestionPullResItem previousItem = null;
                    for (LPQuestionPullResItem questionPullResItem : questions) {
                        if (lpQuestionPubModel.id.equals(questionPullResItem.id)) {
                            previousItem = questionPullResItem;
                            questions.remove(questionPullResItem);
                            break;
                        }
                    }
                    LPQuestionPullResItem questionPullResItem = new LPQuestionPullResItem();
                    questionPullResItem.id = lpQuestionPubModel.id;
                    questionPullResItem.status = lpQuestionPubModel.status;
                    if (lpQuestionPubModel.content == null || lpQuestionPubModel.content.isEmpty()) {
                        questionPullResItem.itemList = previousItem != null ? previousItem.itemList : new ArrayList<>();
                    } else {
                        questionPullResItem.itemList = lpQuestionPubModel.content;
                    }
                    // When the lowest status bit is clear, the question stays removed, and the
                    // queue is emitted without it.
                    if ((questionPullResItem.status & 1) > 0) {
                        questions.add(questionPullResItem);
                        Collections.sort(questions, (o1, o2) -> Integer.parseInt(o1.id) - Integer.parseInt(o2.id));
                    }
                    questionQueueSubject.onNext(questions);
                }));

        // Only sent questions with the lowest status bit set reach the queue.
        disposables.add(getSdkContext().getRoomServer()
                .getObservableOfQuestionSendRes()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(lpQuestionSendModel -> (lpQuestionSendModel.status & 1) > 0)
                .subscribe(lpQuestionSendModel -> {
                    // A sent question becomes a queue item holding a single list entry built from
                    // its content, sender and time.
                    LPQuestionPullResItem questionPullResItem = new LPQuestionPullResItem();
                    questionPullResItem.id = lpQuestionSendModel.id;
                    questionPullResItem.status = lpQuestionSendModel.status;
                    LPQuestionPullListItem item = new LPQuestionPullListItem();
                    item.content = lpQuestionSendModel.content;
                    item.from = lpQuestionSendModel.from;
                    item.time = lpQuestionSendModel.time;
                    List<LPQuestionPullListItem> items = new ArrayList<>();
                    items.add(item);
                    questionPullResItem.itemList = items;
                    questions.add(questionPullResItem);
                    Collections.sort(questions, (o1, o2) -> Integer.parseInt(o1.id) - Integer.parseInt(o2.id));
                    questionQueueSubject.onNext(questions);
                }));

    }

    @Override
    public void destroy() {
        // Subjects complete first so subscribers receive onComplete, then the upstream
        // subscriptions are disposed.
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


}
