// Stands in for the auth library's data URI (RFC 2397): parses "data:[type][;base64],data".
package com.intellij.hub.core.data.uri

import java.net.URLDecoder
import java.util.Base64

class DataURI(uri: String) {
    val mimeType: String
    val content: ByteArray

    init {
        require(uri.startsWith("data:", ignoreCase = true)) { "Not a data URI" }
        val comma = uri.indexOf(',')
        require(comma >= 0) { "Data URI without data" }
        val header = uri.substring(5, comma).split(';')
        val base64 = header.drop(1).any { it.equals("base64", ignoreCase = true) }
        mimeType = header[0].ifEmpty { "text/plain" }
        val data = uri.substring(comma + 1)
        content = if (base64) Base64.getMimeDecoder().decode(data) else URLDecoder.decode(data.replace("+", "%2B"), Charsets.UTF_8.name()).toByteArray(Charsets.UTF_8)
    }
}
