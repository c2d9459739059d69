/*
 * A no-argument predicate object whose invocation returns true every time.
 */
package jetbrains.charisma.restdoc

internal object AlwaysTrue : () -> Boolean {
    override operator fun invoke(): Boolean = true
}
