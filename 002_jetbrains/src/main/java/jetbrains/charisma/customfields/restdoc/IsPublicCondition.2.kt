package jetbrains.charisma.customfields.restdoc

/**
 * Takes no input and always returns true for the isPublic property.
 */
internal object IsPublicCondition : () -> Boolean {
        override fun invoke(): Boolean {
            return true
        }
}
