/*
 * Supplies a no-argument condition that always evaluates to true.
 */
package jetbrains.charisma.customfields.restdoc

internal object DefaultUsersCondition: () -> Boolean {
    override fun invoke() = true
}
