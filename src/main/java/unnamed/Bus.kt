package unnamed

import androidx.lifecycle.BusLiveData
import com.obviro.novel3.ui.xsite.livedatabus.core.LiveDataBusCore

/**
 * The app's event bus. Posted events go to greenrobot's default EventBus, whichever name posts
 * them; keyed LiveData channels come from LiveDataBusCore.
 */
object EventBus {
    @JvmStatic
    fun getDefault(): org.greenrobot.eventbus.EventBus = org.greenrobot.eventbus.EventBus.getDefault()

    @JvmStatic
    fun c(): ig0 = ig0.c()

    fun <T> get(key: String): BusLiveData<T> = LiveDataBusCore.instance.with(key)
}

/** The same bus under its short names: c() is getDefault(), j(event) is post(event). */
class ig0 private constructor() {
    fun j(event: Any) = EventBus.getDefault().post(event)

    companion object {
        private val bus = ig0()

        @JvmStatic
        fun c(): ig0 = bus
    }
}

typealias MessageBus = EventBus
