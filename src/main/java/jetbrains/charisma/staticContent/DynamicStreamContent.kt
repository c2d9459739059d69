/*
 * A content item that hands stream creation to a function supplied by the caller, once per
 * request.
 */
package jetbrains.charisma.staticContent

import java.io.InputStream

internal class DynamicStreamContent<T>(val source: (T) -> InputStream) : ContentItem<T> {
    override fun inputStream(l: T): InputStream = source(l)
}
