package jetbrains.youtrack.api.l10n

/**
 * A system user whose name is a message: [localize] sets it anew in the server locale.
 */
interface LocalizedUser {
    fun localize()
}
