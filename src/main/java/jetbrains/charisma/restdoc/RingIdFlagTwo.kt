/*
 * Takes no arguments, and calling this function object always gives true.
 */
package jetbrains.charisma.restdoc

object RingIdFlagTwo : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
