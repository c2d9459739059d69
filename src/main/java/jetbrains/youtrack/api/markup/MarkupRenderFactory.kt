/*
 * Supplies the MarkupRender builder through createBuilder; render options are then chained on it.
 */
package jetbrains.youtrack.api.markup

interface MarkupRenderFactory {
    fun createBuilder(): MarkupRender
}
