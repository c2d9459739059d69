package jetbrains.charisma.restdoc

/**
 * Constant flag for the application read-only property; always true.
 */
object ApplicationReadOnlyTrue : () -> Boolean
{
    // Takes no input and returns true on every call, never false.
    override fun invoke() = true
}
