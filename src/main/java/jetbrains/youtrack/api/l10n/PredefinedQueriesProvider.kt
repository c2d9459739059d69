package jetbrains.youtrack.api.l10n

/**
 * Names that queries may use in their fixed form, mapped to their form in the server locale.
 */
interface PredefinedQueriesProvider {
    fun getPredefinedQueries(): Map<String, String>
}
