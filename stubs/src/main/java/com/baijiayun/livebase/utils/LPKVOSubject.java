// Stand-in for the maker's livebase library: LPKVOSubject, a value holder whose changes can be observed.
package com.baijiayun.livebase.utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;

public class LPKVOSubject<T> {
    private volatile T parameter;
    private final PublishSubject<T> changes = PublishSubject.create();

    public LPKVOSubject() {
    }

    public LPKVOSubject(T parameter) {
        this.parameter = parameter;
    }

    public T getParameter() { return parameter; }

    /** Sets the value and tells the observers (a null value is kept but not emitted). */
    public void setParameter(T parameter) {
        this.parameter = parameter;
        if (parameter != null) changes.onNext(parameter);
    }

    public void setParameterWithoutNotify(T parameter) { this.parameter = parameter; }

    /** The current value (when not null), then the values set from now on through setParameter. */
    public Flowable<T> newObservableOfParameterChanged() {
        return Flowable.defer(() -> {
            T current = parameter;
            Flowable<T> next = changes.toFlowable(BackpressureStrategy.BUFFER);
            return current == null ? next : next.startWith(current);
        });
    }
}
