// Stand-in for the maker's livebase library: LPFlowable, Flowable.create with a buffer. It is raw
// because the callers type batch streams as Flowable<List<X>> while their source emits X-typed lists.
package com.baijiayun.livebase.utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;

public class LPFlowable {
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Flowable create(FlowableOnSubscribe source) {
        return Flowable.create(source, BackpressureStrategy.BUFFER);
    }
}
