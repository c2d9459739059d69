/*
 * Declares two conditions, for defaults and project level, each always returning true.
 */
package jetbrains.charisma.customfields.restdoc

internal object IsPublicCondition : () -> Boolean {
    override fun invoke() = true
}

internal object ProjectIsPublicCondition : () -> Boolean {
        override fun invoke(): Boolean {
            return true
        }
}
