package jetbrains.charisma.customfields.restdoc

internal object IsPublicCondition : () -> Boolean {
    /**
     * Constant true, taking no input and reading no state.
     */
    override fun invoke() = true
}
