/*
 * Runs a batch check of book sources in a started service. startCheck puts the list in the static
 * pendingSources and sends a "startService" action, and onStartCommand then starts up to
 * threadCount tasks at once on a scheduler backed by a fixed thread pool. Each task reports
 * through checkCallback: onResult adds its result to disposable, and onItemDone calls checkNext to
 * start the next source, so at most threadCount tasks run at a time. Progress and the finish
 * message are posted on RxBus. complete disposes the results, clears the list and stops the
 * service, either after the last report or on a "doneService" action.
 */
package org.cm.ms.model.task;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.hwangjr.rxbus.RxBus;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CheckDisposable;
import unnamed.BookSource2;
import unnamed.CheckResult;

public class CheckSourceService extends Service {
    public CheckCallback checkCallback;
    public int checkIndex;
    public CheckDisposable disposable;
    public ExecutorService executor;
    public static List<BookSource2> pendingSources;
    public Scheduler scheduler;
    public int threadCount;

    /**
     * The list reaches the service through the static field, not the intent, and must be set
     * before the intent is sent; an empty list starts nothing.
     */
    public static void startCheck(Context context, List<BookSource2> sources) {
        if (sources.isEmpty()) {
            return;
        }
        pendingSources = sources;
        Intent intent = new Intent(context, CheckSourceService.class);
        intent.setAction("startService");
        context.startService(intent);
    }

    public static void stopCheck(Context context) {
        Intent i = new Intent(context, CheckSourceService.class);
        i.setAction("doneService");
        context.startService(i);
    }


    public final void complete() {
        RxBus.get().post("checkSourceFinish", "檢查完成");
        disposable.dispose();
        pendingSources.clear();
        stopSelf();
    }

    /**
     * Synchronized so concurrent callers each claim a distinct index. Example with threadCount 6
     * and 10 sources: beginCheck's six calls start indices 0 to 5; done reports 1 to 4 start 6 to
     * 9; report 10 raises the index to 15 = 10 + 6 - 1, so complete runs, and the counter reads 15
     * - 6 + 1 = 10/10.
     */
    public final synchronized void checkNext() {
        this.checkIndex++;
        // The first threadCount calls only start the workers; progress is reported after that
        if (this.checkIndex >= this.threadCount) {
            String state = String.format("正在檢查 %d/%d", new Object[]{Integer.valueOf(this.checkIndex - this.threadCount + 1), Integer.valueOf(pendingSources.size())});
            RxBus.get().post("checkSourceState", state);
        }
        if (this.checkIndex < pendingSources.size()) {
            new CheckSourceTask(pendingSources.get(this.checkIndex), this.scheduler, this.checkCallback).start();
        }
        else if (this.checkIndex >= ((pendingSources.size() + this.threadCount) - 1)) {
            complete();
        }
    }

    public void beginCheck() {
        if (pendingSources != null && pendingSources.size() > 0) {
            RxBus.get().post("checkSourceState", "開始檢查");
            // Starting at -1 makes the first call claim index 0; with fewer sources than
            // threadCount, the extra calls start nothing and only raise the index.
            this.checkIndex = -1;
            for (int i = 1; i <= this.threadCount; i++) {
                checkNext();
            }
        }
    }

    public void onCreate() {
        super.onCreate();
        this.checkCallback = new CheckCallback() {
            public void onItemDone() {
                CheckSourceService.this.checkNext();
            }

            public void onResult(CheckResult result) {
                CheckSourceService.this.disposable.add(result);
            }
        };
        // onCreate runs before the first onStartCommand, so the pool, scheduler and callback exist
        // before beginCheck starts any task.
        this.threadCount = 6;
        this.executor = Executors.newFixedThreadPool(this.threadCount);
        this.scheduler = Schedulers.from(this.executor);
        this.disposable = new CheckDisposable();
    }

    public void onDestroy() {
        super.onDestroy();
        this.executor.shutdown();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (!action.equals("doneService")) {
                    if (action.equals("startService")) {
                        beginCheck();
                    }
                } else {
                    complete();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public interface CheckCallback {
        void onItemDone();

        void onResult(CheckResult checkResult);
    }
}
