/*
 * Constant predicate: invoking it always yields true and reads no state.
 */
package jetbrains.charisma.customfields.restdoc

internal object MultiGroupFlag : () -> Boolean {
    override fun invoke(): Boolean = true
}
