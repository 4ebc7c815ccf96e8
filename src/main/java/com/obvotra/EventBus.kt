/*
 * Wraps the default greenrobot EventBus instance, so callers can register, unregister, check and
 * post events through one object instead of fetching the default bus themselves.
 */
package com.obvotra

import java.util.Objects

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object EventBus {
    fun isRegistered(subscriber: Any): Boolean {
        return org.greenrobot.eventbus.EventBus.getDefault().isRegistered(subscriber)
    }

    fun register(subscriber: Any) {
        org.greenrobot.eventbus.EventBus.getDefault().register(subscriber)
    }

    fun unregister(subscriber: Any) {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber)
    }

    fun post(objects: Any) {
        org.greenrobot.eventbus.EventBus.getDefault().post(objects)
    }

    /**
     * Sticky events stay held by the bus, so a subscriber that registers later still receives the
     * latest event of that type.
     */
    fun postSticky(objects: Any) {
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(objects)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(objects: Objects) {

    }
}
