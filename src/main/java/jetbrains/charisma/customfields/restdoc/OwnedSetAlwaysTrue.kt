/*
 * Provides a no-argument predicate returning true each time it is invoked.
 */
package jetbrains.charisma.customfields.restdoc

internal object OwnedSetAlwaysTrue : () -> Boolean {
    override operator fun invoke() = true
}
