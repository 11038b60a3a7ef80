package com.evsaria.dev.java.libs.http_server

import java.io.IOException
import java.io.InputStream
import java.net.Socket

/**
 * One accepted client connection. The request line and headers are read on construction; the
 * body, if any, is left unread in socket's input stream.
 */
class HttpServerConnection(val socket: Socket) {

    val method: String
    val path: String
    /** Header names in lower case. */
    val headers = HashMap<String, String>()

    init {
        val input = socket.getInputStream()
        // "GET /path HTTP/1.1"
        val requestLine = readLine(input).split(" ")
        if (requestLine.size < 2) throw IOException("Bad HTTP request line: $requestLine")
        method = requestLine[0]
        path = requestLine[1]
        while (true) {
            val line = readLine(input)
            if (line.isEmpty()) break
            val colon = line.indexOf(':')
            if (colon > 0) headers[line.substring(0, colon).trim().lowercase()] = line.substring(colon + 1).trim()
        }
    }

    // Reads single bytes up to '\n' and drops a trailing '\r', so no byte past the line is consumed
    private fun readLine(input: InputStream): String {
        val line = StringBuilder()
        while (true) {
            val c = input.read()
            if (c == -1) throw IOException("Connection closed before the end of the HTTP head")
            if (c == '\n'.code) break
            line.append(c.toChar())
        }
        if (line.endsWith('\r')) line.setLength(line.length - 1)
        return line.toString()
    }

}
