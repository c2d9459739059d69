/*
 * A no-argument condition that always returns true.
 */
package jetbrains.charisma.customfields.restdoc

object EnumFieldCondition : (() -> Boolean) {
    override fun invoke() = true
}
