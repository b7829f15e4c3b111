/*
 * Contract for the playback toolbox view model. It declares start and destroy, plus RxJava
 * Observables for answer start and end, quiz start and end as raw LPJsonModel, the question queue
 * as whole lists, and timer start, pause and end, all three carrying LPBJTimerModel.
 */
package com.baijiayun.playback.viewmodel;

import com.baijiayun.livebase.models.LPJsonModel;
import com.baijiayun.playback.bean.models.LPAnswerEndModel;
import com.baijiayun.playback.bean.models.LPAnswerModel;
import com.baijiayun.playback.bean.models.LPBJTimerModel;
import com.baijiayun.playback.bean.models.LPQuestionPullResItem;

import io.reactivex.Observable;

import java.util.List;

public interface ToolBoxVM {

    void start();

    void destroy();

    Observable<LPAnswerModel> getObservableOfAnswerStart();

    Observable<LPAnswerEndModel> getObservableOfAnswerEnd();

    Observable<LPJsonModel> getObservableOfQuizStart();

    Observable<LPJsonModel> getObservableOfQuizEnd();

    Observable<List<LPQuestionPullResItem>> getObservableOfQuestionQueue();

    Observable<LPBJTimerModel> getObservableOfBJTimerStart();

    Observable<LPBJTimerModel> getObservableOfBJTimerPause();

    Observable<LPBJTimerModel> getObservableOfBJTimerEnd();
}
