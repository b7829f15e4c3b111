/*
 * Collects quiz, question, answer and gift-broadcast signals in arrival order. slice gives back
 * the signals for a time window. During play it moves on from sliceIndex. On rewind it searches
 * again and, among the answer and quiz signals, keeps only the latest of each, so a seek restores
 * the final state instead of replaying every start and end.
 */
package com.baijiayun.videoplayer;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class QuizSignalSelector extends EventSelector {

    public List<SignalMessage> quizSignals = new ArrayList<>();

    @Override
    public boolean doSelector(String messageType, int offsetTime, JsonObject json) {
        switch (messageType) {
            case "question_send_res":
            case "answer_start":
            case "quiz_end":
            case "question_pull_res":
            case "question_pub":
            case "quiz_start":
            case "answer_end":
            case "live_gift_broadcast":
                SignalMessage signal = new SignalMessage(json, offsetTime, messageType);
                quizSignals.add(signal);
                return true;
        }
        return false;
    }

    @Override
    public List<? extends SignalMessage> slice(int start, int end, boolean rewind) {
        // Any signal whose type starts with neither "answer" nor "quiz" is kept in order, and then
        // the latest answer* and latest quiz* are appended. For [quiz_start, question_pub,
        // quiz_end, answer_start] the result is [question_pub, answer_start, quiz_end].
        if (rewind) {
            sliceIndex = 0;
            int fromIndex = SignalListUtils.indexOfFirst(quizSignals, start, false);
            int tillIndex = SignalListUtils.indexOfFirst(quizSignals, end, false);
            List<SignalMessage> list = new ArrayList<>(
                    SignalListUtils.subList(quizSignals, fromIndex, tillIndex));
            List<SignalMessage> result = new ArrayList<>();

            for (SignalMessage signal : list) {
                if (!signal.getMessageType().startsWith("answer") && !signal.getMessageType().startsWith("quiz")) {
                    result.add(signal);
                }
            }
            SignalMessage answer = findLatestWithPrefix("answer", list);
            SignalMessage quiz = findLatestWithPrefix("quiz", list);
            if (answer != null)
                result.add(answer);
            if (quiz != null)
                result.add(quiz);
            return result;
        } else {
            // 播放
            int fromIndex = SignalListUtils.indexInRange(quizSignals, sliceIndex, start, false);
            sliceIndex = SignalListUtils.indexInRange(quizSignals, sliceIndex, end, false);
            return new ArrayList<>(SignalListUtils.subList(quizSignals, fromIndex, sliceIndex));
        }
    }

    public final SignalMessage findLatestWithPrefix(String prefix, List<SignalMessage> list) {
        // Scans backward so the latest match is returned. It returns null for an empty list or
        // when no type starts with the prefix.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getMessageType().startsWith(prefix)) {
                return list.get(i);
            }
        }
        return null;
    }

    @Override
    public void clear() {
        quizSignals.clear();
    }
}
