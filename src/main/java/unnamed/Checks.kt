/*
 * Wraps the disposables of source checks: CheckResult delegates to one check's Disposable, and
 * CheckDisposable gathers them so one dispose() stops all, disposing at once any check added
 * later.
 */
package unnamed

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/*
 * RxJava 2 (the version RxBus runs on) under the names the source checks use; each hands on to it.
 */

/** The Disposable of one source check. */
class CheckResult(disposable: Disposable) : Disposable by disposable

/** A CompositeDisposable of source checks. */
class CheckDisposable {
    private val all = CompositeDisposable()

    fun add(result: CheckResult) = all.add(result)

    fun dispose() = all.dispose()
}
