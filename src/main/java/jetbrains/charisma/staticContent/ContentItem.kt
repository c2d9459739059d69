/*
 * Defines a piece of content that gives back a fresh byte stream for a given receiver.
 */
package jetbrains.charisma.staticContent

import java.io.InputStream

interface ContentItem<T> {
    fun inputStream(l: T): InputStream
}
