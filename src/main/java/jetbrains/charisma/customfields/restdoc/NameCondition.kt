/*
 * A no-argument condition that always returns true.
 */
package jetbrains.charisma.customfields.restdoc

object NameCondition : (() -> Boolean) {
    override fun invoke() = true
}
