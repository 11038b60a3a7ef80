/*
 * Exception for an HTTP response whose status is not 200, holding its connection, code, response
 * message, raw body bytes and text, all set once by the constructor.
 */
package com.evsaria.dev.java.libs.http_api

import java.net.HttpURLConnection

open class ExceptionHttpNotOk : Exception {

    val connection : HttpURLConnection
    val code : Int
    val responseMessage : String
    val resultBytes : ByteArray
    val text : String

    /**
     * The message shows only the byte count of resultBytes, not its contents.
     */
    constructor(connection: HttpURLConnection, code : Int, responseMessage : String, resultBytes : ByteArray, text : String) : super("Http response code is not 200. code[$code] responseMessage[$responseMessage] resultBytes[${resultBytes.size}] text[$text]"){
        this.connection = connection
        this.code = code
        this.responseMessage = responseMessage
        this.resultBytes = resultBytes
        this.text = text
    }

}
