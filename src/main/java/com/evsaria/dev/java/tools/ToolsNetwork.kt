/*
 * Fetches remote content either as raw bytes, optionally capped at a byte count, or as the whole
 * body of an HTTPS GET response as text. The callback overload runs the blocking byte reader on a
 * worker thread and hands its result, null on failure, back on the main thread.
 */
package com.evsaria.dev.java.tools

import com.evsaria.dev.java.libs.debug.err
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.Scanner
import javax.net.ssl.HttpsURLConnection

object ToolsNetwork {

    @JvmOverloads
    @Throws(IOException::class)
    fun getBytesFromURL(src: String, count: Int = 0): ByteArray? {
        val url = URL(src)
        val output = ByteArrayOutputStream()
        try {
            val inputStream = url.openStream()
            do {
                // Never read past the requested byte count
                val partSize = when {
                    count != 0 && count < 1024 -> count
                    count > 1024 && count - output.size() <= 1024 -> count - output.size()
                    else -> 1024
                }
                val part = ByteArray(partSize)
                val bytesRead = inputStream.read(part)
                if (bytesRead == -1) break
                output.write(part, 0, bytesRead)
            } while (count == 0 || output.size() < count)
            inputStream.close()
        } catch (e: Exception) {
            // Malformed URLs return null without logging; other failures are logged first.
            if (e !is MalformedURLException) err(e)
            return null
        }
        return output.toByteArray()
    }

    fun getBytesFromURL(src: String, count: Int = 0, onResult: (ByteArray?) -> Unit) {
        ToolsThreads.thread {
            var bytes: ByteArray? = null
            try {
                bytes = getBytesFromURL(src, count)
            } catch (e: IOException) {
                err(e)
            }
            // The callback always runs on the main thread, with null if reading failed.
            ToolsThreads.main { onResult.invoke(bytes) }
        }
    }


    @Throws(IOException::class)
    fun read(url: String): String {
        val connection: HttpsURLConnection = URL(url).openConnection() as HttpsURLConnection
        connection.requestMethod = "GET"
        val inStream = connection.inputStream
        // A delimiter that never matches after the start makes the whole response one token,
        // whitespace included.
        val scanner = Scanner(inStream).useDelimiter("\\A")
        val builder = StringBuilder()
        // Because of the delimiter this usually runs once; an empty body yields an empty string.
        while (scanner.hasNext()) {
            builder.append(scanner.next())
        }
        scanner.close()
        return builder.toString()
    }

}
