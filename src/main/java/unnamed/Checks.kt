package unnamed

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ExecutorService

/*
 * RxJava 2 (the version RxBus runs on) under the names the source checks use; each hands on to it.
 */

/** An RxJava Scheduler. */
class Scheduler(private val base: io.reactivex.Scheduler) : io.reactivex.Scheduler() {
    override fun createWorker(): Worker = base.createWorker()
}

/** Schedulers.from. */
object Schedulers2 {
    @JvmStatic
    fun fromExecutor(executor: ExecutorService) = Scheduler(Schedulers.from(executor))
}

/** The Disposable of one source check. */
class CheckResult(disposable: Disposable) : Disposable by disposable

/** A CompositeDisposable of source checks. */
class CheckDisposable {
    private val all = CompositeDisposable()

    fun add(result: CheckResult) = all.add(result)

    fun dispose() = all.dispose()
}
