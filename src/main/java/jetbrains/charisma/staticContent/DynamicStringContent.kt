/*
 * A content item that builds a string from the receiver on each request and serves it as UTF-8
 * bytes. The string goes through html() before encoding.
 */
package jetbrains.charisma.staticContent

import java.io.ByteArrayInputStream
import java.io.InputStream
import webr.framework.function.HtmlStringUtil.html

internal class DynamicStringContent<T>(val source: (T) -> String) : ContentItem<T> {
    override fun inputStream(l: T): InputStream {
        return ByteArrayInputStream(html(source(l)).toByteArray(Charsets.UTF_8))
    }
}
