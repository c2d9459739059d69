/*
 * A no-argument function object whose invoke always returns true.
 */
package jetbrains.charisma.restdoc

object TeamFlag : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
