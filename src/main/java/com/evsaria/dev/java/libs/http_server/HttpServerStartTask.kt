/*
 * Wraps a socket in an HttpServerConnection, passes it to the callback and hands any Throwable to
 * err instead of letting it propagate.
 */
package com.evsaria.dev.java.libs.http_server

import com.evsaria.dev.java.libs.debug.err
import java.net.Socket

internal class HttpServerStartTask(
        private val onConnection: (HttpServerConnection) -> Unit,
        private val socket: Socket
) : () -> Unit {

    override fun invoke() {
        try {
            // The connection is built inside the try, so a failing constructor is also caught.
            onConnection(HttpServerConnection(socket))
        } catch (e: Throwable) {
            err(e)
        }
    }

}
