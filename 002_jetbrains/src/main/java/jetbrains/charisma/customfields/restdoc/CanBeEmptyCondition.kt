package jetbrains.charisma.customfields.restdoc

internal object CanBeEmptyCondition : () -> Boolean {
    /**
     * Always true; it takes no input and reads no state, so it never varies.
     */
    override fun invoke() = true
}
