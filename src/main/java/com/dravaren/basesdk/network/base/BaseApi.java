package com.dravaren.basesdk.network.base;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Requests run on an I/O thread and report on the main thread, so callbacks may touch views.
 */
public class BaseApi {
    protected <T> Observable<T> wrap(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
