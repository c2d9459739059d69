package jetbrains.charisma.restdoc

/**
 * Constant flag for the email settings property; always true.
 */
object EmailSettingsTrue : () -> Boolean
{
    // Returns true on every call, with no dependence on settings.
    override fun invoke() = true
}
