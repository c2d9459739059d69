/*
 * Collects each added item into an ordered list, which staticContent() then copies into an array.
 */
package jetbrains.charisma.staticContent

internal class StaticContentBuilderImpl<T> : StaticContentBuilder<T>() {
    internal val state: MutableList<ContentItem<T>> = ArrayList()
    override fun content(content: ContentItem<T>) {
        state.add(content)
    }
}
