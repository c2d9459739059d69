/*
 * Takes no arguments, and invoking this function object always yields true.
 */
package jetbrains.charisma.restdoc

object NameFlagTwo : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
