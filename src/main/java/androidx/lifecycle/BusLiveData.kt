package androidx.lifecycle

/** One keyed channel of LiveDataBusCore. */
class BusLiveData<T>(val key: String) : MutableLiveData<T>()
