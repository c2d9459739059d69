/*
 * A content item holding a fixed string, encoded to UTF-8 once and served as a new stream on each
 * call.
 */
package jetbrains.charisma.staticContent

import java.io.ByteArrayInputStream
import java.io.InputStream

internal class StringContent<T>(source: String) : ContentItem<T> {
    private val data = source.toByteArray(Charsets.UTF_8)
    override fun inputStream(l: T): InputStream {
        return ByteArrayInputStream(data)
    }
}
