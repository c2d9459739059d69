package jetbrains.youtrack.api.commands

/**
 * A change that makes a failing command valid, offered to the user with the error.
 */
interface CommandQuickFix {
    fun getId(): String

    /**
     * The kind of the fix, for the client.
     */
    fun getFixType(): String

    /**
     * The entities the fix is about.
     */
    fun getContext(): Map<String, Any>

    /**
     * The values that [getMessage] refers to by name, e.g. `{{valueToAdd}}`.
     */
    fun getParams(): Map<String, String>

    fun getMessage(): String

    fun getButtonMessage(): String

    fun apply()
}
