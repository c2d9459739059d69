/*
 * Supplies the constant true as a default, taking no input.
 */
package jetbrains.charisma.restdoc

object EmailEnabledDefault : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
