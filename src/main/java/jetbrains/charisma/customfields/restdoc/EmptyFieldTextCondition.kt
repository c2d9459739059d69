/*
 * Declares two conditions, one for defaults and one at project level, both always returning true.
 */
package jetbrains.charisma.customfields.restdoc

internal object EmptyFieldTextCondition : () -> Boolean {
    override fun invoke() = true
}

internal object ProjectEmptyFieldTextCondition : () -> Boolean {
        override fun invoke(): Boolean {
            return true
        }
}
