/*
 * Checks one book source off the caller's thread and records the outcome. start builds a Single
 * that runs the blocking GET on the given scheduler. Any error becomes false, so done runs on both
 * success and failure unless the subscription is disposed first. The Disposable reaches the
 * callback at once, wrapped in a CheckResult, so the caller can cancel a check still in flight.
 */
package org.cm.ms.model.task;

import android.os.http.XNet;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.BookSource2;
import unnamed.BookSourceDao;
import unnamed.CheckResult;

/**
 * Checks one source on the scheduler: it is valid when its site answers a GET of its url with a
 * 2xx. A valid source leaves the "失效" group and is enabled; an invalid one joins it and is
 * disabled. The result is saved, then the callback hears onItemDone.
 */
public class CheckSourceTask {
    private static final OkHttpClient client = XNet.INSTANCE.client();
    private final BookSource2 source;
    private final Scheduler scheduler;
    private final CheckSourceService.CheckCallback callback;

    public CheckSourceTask(BookSource2 source, Scheduler scheduler, CheckSourceService.CheckCallback callback) {
        this.source = source;
        this.scheduler = scheduler;
        this.callback = callback;
    }

    public void start() {
        Disposable d = Single.fromCallable(this::answers).subscribeOn(scheduler)
                .onErrorReturnItem(false).subscribe(this::done);
        callback.onResult(new CheckResult(d));
    }

    private boolean answers() throws Exception {
        // try-with-resources closes the response on every path. A malformed url makes the builder
        // throw, and onErrorReturnItem turns that into false.
        try (Response response = client.newCall(new Request.Builder().url(source.getBookSourceUrl()).build()).execute()) {
            return response.isSuccessful();
        }
    }

    /**
     * No observeOn is set, so done runs on the scheduler's thread, and the save and onItemDone
     * happen there too.
     */
    private void done(boolean valid) {
        if (valid) {
            source.removeGroup(BookSourceDao.INVALID);
        } else {
            source.addGroup(BookSourceDao.INVALID);
        }
        source.setEnable(valid);
        BookSourceDao.getDao().insertOrReplace(source);
        callback.onItemDone();
    }
}
