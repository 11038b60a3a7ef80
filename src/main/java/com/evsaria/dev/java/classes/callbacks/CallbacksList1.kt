package com.evsaria.dev.java.classes.callbacks

/**
 * List of one-argument callbacks that are called together once and then dropped.
 */
class CallbacksList1<T> : ArrayList<(T?) -> Unit>() {

    fun invokeAndClear(value: T?) {
        // Cleared before the calls, so a callback may register again for the next round.
        val callbacks = ArrayList(this)
        clear()
        for (callback in callbacks) callback(value)
    }

}
