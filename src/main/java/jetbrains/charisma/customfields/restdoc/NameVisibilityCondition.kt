/*
 * A no-argument visibility condition that always returns true.
 */
package jetbrains.charisma.customfields.restdoc

object NameVisibilityCondition : (() -> Boolean) {
    override fun invoke(): Boolean = true
}
