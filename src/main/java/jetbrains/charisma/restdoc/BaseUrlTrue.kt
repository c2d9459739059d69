package jetbrains.charisma.restdoc

/**
 * Constant flag for the base URL property; always true.
 */
object BaseUrlTrue : () -> Boolean
{
    // Returns true unconditionally; nothing about the settings is consulted.
    override fun invoke() = true
}
