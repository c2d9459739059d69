/*
 * Supplies a parameterless condition whose invoke returns true on every call.
 */
package jetbrains.charisma.customfields.restdoc

internal object HasRunningJobCondition : () -> Boolean {
        override fun invoke(): Boolean {
            return true
        }
}
