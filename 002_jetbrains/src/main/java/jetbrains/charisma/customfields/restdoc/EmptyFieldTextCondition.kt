package jetbrains.charisma.customfields.restdoc

internal object EmptyFieldTextCondition : () -> Boolean {
    /**
     * Constant true; nothing it can see could make it return false.
     */
    override fun invoke() = true
}
