/*
 * Runs lambdas on a fresh background thread, or queues them on the main looper via one shared
 * handler.
 */
package com.evsaria.dev.java.tools

import android.os.Handler
import android.os.Looper

object ToolsThreads {

    private val handler = Handler(Looper.getMainLooper())

    fun thread(runnable: () -> Unit) {
        Thread { runnable() }.start()
    }

    fun main(runnable: () -> Unit) {
        handler.post { runnable() }
    }

}
