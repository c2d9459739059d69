/*
 * A no-argument predicate that returns true on every call.
 */
package jetbrains.charisma.restdoc

internal object VisualAlwaysTrue : () -> Boolean {
    override fun invoke(): Boolean = true
}
