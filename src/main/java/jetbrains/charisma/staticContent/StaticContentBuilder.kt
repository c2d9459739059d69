/*
 * A builder for content lists. Each helper wraps its argument in a ContentItem and passes it to
 * content(), which a subclass implements to collect the item.
 */
package jetbrains.charisma.staticContent

import java.io.InputStream

public abstract class StaticContentBuilder<T> {
    public abstract fun content(content: ContentItem<T>)

    public fun str(string: String) {
        content(StringContent(string))
    }

    public inline fun str(string: () -> String) {
        str(string())
    }

    public fun dyn(source: T.() -> String) {
        content(DynamicStringContent(source))
    }

    public fun inp(source: (T) -> InputStream) {
        content(DynamicStreamContent(source))
    }
}
