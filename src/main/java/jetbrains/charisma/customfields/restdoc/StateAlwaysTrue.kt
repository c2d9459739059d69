/*
 * Parameterless predicate object that takes no input and yields true always.
 */
package jetbrains.charisma.customfields.restdoc

internal object StateAlwaysTrue : () -> Boolean {
    override fun invoke() = true
}
