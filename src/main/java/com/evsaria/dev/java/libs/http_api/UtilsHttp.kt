package com.evsaria.dev.java.libs.http_api

import java.io.BufferedReader
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.io.readText

class UtilsHttp(
        url: String
) {

    val connection = URL(url).openConnection() as HttpURLConnection

    var connected = false

    /**
     * Shared by readLine and readData so both continue from the same position in the response.
     */
    private var dis: DataInputStream? = null

    fun getInputStream(): InputStream {
        connect()
        return connection.inputStream
    }

    fun getOutputStream(): OutputStream {
        connect()
        return connection.outputStream
    }

    fun send(value : Byte){
        val dataOutputStream = DataOutputStream(getOutputStream())
        dataOutputStream.write(byteArrayOf(value))
        dataOutputStream.flush()
    }

    fun read(): ByteArray {
        val dataInputStream = DataInputStream(getInputStream())
        // Reads until the response ends, so a body still arriving is not cut short.
        return dataInputStream.readBytes()
    }

    fun readAsText(): String {
        connection.connect()
        return InputStreamReader(getInputStream()).use { it.readText() }
    }

    // Passes every received line to the callback until the stream ends
    fun readStream(callback: (String) -> Unit) {
        connection.connect()
        val inputStream = BufferedReader(InputStreamReader(getInputStream()))
        while (true) callback(inputStream.readLine() ?: break)
    }

    fun connect() {
        if(connected) return
        connection.connect()
    }

    // Reads single bytes up to the next '\n' or '\r', which is consumed but not returned
    fun readLine(): String{
        if(dis == null) dis = DataInputStream(getInputStream())
        // Each byte becomes one char, so multibyte text is not decoded; after "\r\n" the next call
        // returns an empty string.
        var c = dis!!.readByte().toChar()
        var string = ""

        while (!(c == '\n' || c == '\r')) {
            string += c
            c = dis!!.readByte().toChar()
        }

        return string
    }

    fun readData(size : Int): ByteArray{
        if(dis == null) dis = DataInputStream(getInputStream())
        val out = ByteArray(size)
        // Blocks until exactly size bytes arrive and throws EOFException if the stream ends first.
        dis!!.readFully(out, 0, size)
        return out
    }


}
