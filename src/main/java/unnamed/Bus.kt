/*
 * Gives one bus object two roles: getDefault hands posts to greenrobot's default EventBus, and get
 * returns a LiveData channel per key.
 */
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

    fun <T> get(key: String): BusLiveData<T> = LiveDataBusCore.instance.with(key)
}

typealias MessageBus = EventBus
