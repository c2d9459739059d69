/*
 * Supplies a condition with no inputs that returns true on every call.
 */
package jetbrains.charisma.customfields.restdoc

internal object FieldCondition1 : () -> Boolean {
        override fun invoke(): Boolean {
            return true
        }
}
