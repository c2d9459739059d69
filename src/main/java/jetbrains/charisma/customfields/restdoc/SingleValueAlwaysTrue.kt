/*
 * Parameterless function object whose invoke returns the constant true every time.
 */
package jetbrains.charisma.customfields.restdoc

internal object SingleValueAlwaysTrue : () -> Boolean {
    override fun invoke() = true
}
