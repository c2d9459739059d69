package jetbrains.charisma.customfields.restdoc

/**
 * Takes no input and always returns true for the canBeEmpty property.
 */
internal object CanBeEmptyCondition : () -> Boolean {
        override fun invoke(): Boolean {
            return true
        }
}
