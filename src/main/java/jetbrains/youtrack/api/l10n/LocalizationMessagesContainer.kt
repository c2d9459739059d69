package jetbrains.youtrack.api.l10n

/**
 * An object whose properties are messages, each declared by one of the `localize…` delegates,
 * e.g. `val name: () -> String by localize0("Some.key")`.
 */
interface LocalizationMessagesContainer
