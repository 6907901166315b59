/*
 * A JUnit rule that starts StandIn and subscribes to the default EventBus for the length of each
 * test, keeping every posted Message in order; last(what) returns the most recent one with that
 * code and throws if there is none. Unregistering after each test keeps a later test's posts out
 * of the list.
 */
package com.vmi.reader

import android.os.Message
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.rules.ExternalResource
import stubs.server.StandIn

/** A test rule: starts the stand-in server and records the messages posted on the app's bus. */
class Posted : ExternalResource() {
    val all = ArrayList<Message>()

    fun last(what: Int) = all.last { it.what == what }

    @Subscribe
    fun on(m: Message) {
        all += m
    }

    override fun before() {
        StandIn.start()
        EventBus.getDefault().register(this)
    }

    override fun after() = EventBus.getDefault().unregister(this)
}
