/*
 * Runs a builder block and returns the content items it registered, in the order they were added.
 */
package jetbrains.charisma.staticContent

fun <T> staticContent(content: StaticContentBuilder<T>.() -> Unit): Array<ContentItem<T>> {
    val impl = StaticContentBuilderImpl<T>()
    impl.content()
    return impl.state.toTypedArray()
}
