/*
 * Parameterless predicate whose invoke takes no input and always returns true.
 */
package jetbrains.charisma.customfields.restdoc

internal object DateFieldAlwaysTrue : () -> Boolean {
    override fun invoke() = true
}
