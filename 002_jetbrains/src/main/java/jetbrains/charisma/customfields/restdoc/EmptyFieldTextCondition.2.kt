package jetbrains.charisma.customfields.restdoc

/**
 * Takes no input and always returns true for the emptyFieldText property.
 */
internal object EmptyFieldTextCondition : () -> Boolean {
        override fun invoke(): Boolean {
            return true
        }
}
