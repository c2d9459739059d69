/*
 * Function object with no parameters whose invoke yields true unconditionally.
 */
package jetbrains.charisma.customfields.restdoc

internal object SimpleFieldAlwaysTrue : () -> Boolean {
    override fun invoke() = true
}
