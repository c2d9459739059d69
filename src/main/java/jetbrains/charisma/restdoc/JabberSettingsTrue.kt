package jetbrains.charisma.restdoc

/**
 * Constant flag for the jabber settings property; always true.
 */
object JabberSettingsTrue : () -> Boolean
{
    // Always true; it takes no input and reads no state.
    override fun invoke() = true
}
