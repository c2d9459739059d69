/*
 * A no-argument condition that always returns true.
 */
package jetbrains.charisma.customfields.restdoc

object OwnedFieldCondition : (() -> Boolean) {
    override fun invoke() = true
}
