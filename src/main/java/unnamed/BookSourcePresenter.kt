/*
 * Turns the source manager's actions into store changes and refreshes the fragment afterwards.
 * Checks run in CheckSourceService. While a check runs, the presenter is registered on RxBus so
 * its two subscribers show progress, and the finish event unregisters it again.
 */
package unnamed

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import org.cm.ms.model.task.CheckSourceService
import org.cm.ms.view.BookSourceFragment
import java.io.File

/**
 * The source manager's presenter: imports, saves and deletes sources, and runs source checks,
 * showing their progress (RxBus "checkSourceState" / "checkSourceFinish") while they run.
 */
class BookSourcePresenter(private val view: BookSourceFragment) {
    /**
     * Keeps RxBus registration to one per check run; detach clears it.
     */
    private var listening = false

    /** Adds the sources of a JSON object or array (book-source fields), after the existing ones. */
    fun importFromText(text: String?) {
        // Null text parses as empty, and any parse failure gives an empty list. Entries with a
        // blank url are dropped, since the url is the key.
        val sources = runCatching {
            val json = JsonParser.parseString(text ?: "")
            if (json.isJsonArray) Gson().fromJson(json, Array<BookSource2>::class.java).toList()
            else listOfNotNull(Gson().fromJson(json, BookSource2::class.java))
        }.getOrDefault(emptyList()).filter { it.bookSourceUrl.isNotBlank() }
        if (sources.isEmpty()) {
            view.showToast("沒有可導入的書源")
            return
        }
        // New sources go after the current highest number: with a highest of 4, three imports get
        // 5, 6 and 7, and an empty store starts at 0. A source whose url already exists replaces
        // that row.
        val last = BookSourceDao.getAllSources().maxOfOrNull { it.serialNumber } ?: -1
        sources.forEachIndexed { i, source -> source.serialNumber = last + 1 + i }
        saveSources(sources)
        // -1 is Android's RESULT_OK.
        view.setResultCode(-1)
        view.refreshList()
        view.showToast("已導入 ${sources.size} 個書源")
    }

    fun importFromFile(path: String) = importFromText(runCatching { File(path).readText() }.getOrNull())

    fun saveSources(sources: List<BookSource2>) = BookSourceDao.getDao().insertOrReplaceInTx(sources)

    fun updateSource(source: BookSource2) {
        BookSourceDao.getDao().insertOrReplace(source)
    }

    fun deleteSource(source: BookSource2) = BookSourceDao.getDao().delete(source)

    fun deleteSources(sources: List<BookSource2>) {
        BookSourceDao.getDao().deleteInTx(sources)
        view.setResultCode(-1)
        view.refreshList()
    }

    fun checkSources(sources: List<BookSource2>) {
        if (sources.isEmpty()) return
        // Registration happens before the service starts, so no event is missed.
        if (!listening) RxBus.get().register(this)
        listening = true
        CheckSourceService.startCheck(view.activity, sources)
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("checkSourceState")])
    fun onCheckState(state: String) = view.makeSnackbar(state, Snackbar.LENGTH_INDEFINITE).show()

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("checkSourceFinish")])
    fun onCheckFinish(message: String) {
        // Unregisters first, so later state events no longer reach this presenter.
        detach()
        view.makeSnackbar(message, Snackbar.LENGTH_SHORT).show()
        view.refreshList()
    }

    fun detach() {
        if (listening) RxBus.get().unregister(this)
        listening = false
    }
}
