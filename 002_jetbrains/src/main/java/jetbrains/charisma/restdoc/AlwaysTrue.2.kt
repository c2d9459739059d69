package jetbrains.charisma.restdoc

/**
 * Holds no state, so every invocation returns true unconditionally.
 */
object AlwaysTrue : () -> Boolean {
    override fun invoke(): Boolean = true
}
