/*
 * Declares two conditions, one for defaults and one at project level, each always returning true.
 */
package jetbrains.charisma.customfields.restdoc

internal object CanBeEmptyCondition : () -> Boolean {
    override fun invoke() = true
}

internal object ProjectCanBeEmptyCondition : () -> Boolean {
        override fun invoke(): Boolean {
            return true
        }
}
