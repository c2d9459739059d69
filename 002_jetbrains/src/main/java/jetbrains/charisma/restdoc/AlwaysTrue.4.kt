package jetbrains.charisma.restdoc

/**
 * Takes no input and returns true on every call, so any condition built on it always holds.
 */
internal object AlwaysTrue : () -> Boolean {
    override fun invoke(): Boolean = true
}
