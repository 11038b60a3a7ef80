/*
 * Writes to Android logcat: info under a caller's tag, debug lines and errors under one fixed tag.
 */
package com.evsaria.dev.java.libs.debug

import android.util.Log

private const val TAG = "Debug"

object Debug {

    fun info(tag: String, text: String) {
        Log.i(tag, text)
    }

}

fun log(text: String) {
    Log.d(TAG, text)
}

fun err(e: Throwable) {
    Log.e(TAG, e.toString(), e)
}
