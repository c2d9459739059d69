/*
 * A no-argument Boolean function object whose invoke always returns true.
 */
package jetbrains.charisma.restdoc

internal object UserRestDocTrue17First: () -> Boolean {
    override fun invoke(): Boolean {
            return true
    }
}
