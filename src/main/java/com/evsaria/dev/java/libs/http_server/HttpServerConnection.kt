package com.evsaria.dev.java.libs.http_server

import java.net.Socket

/**
 * One accepted client connection, handed to the server's connection handler.
 */
class HttpServerConnection(val socket: Socket)
