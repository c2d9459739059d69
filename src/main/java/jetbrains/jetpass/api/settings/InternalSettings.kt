package jetbrains.jetpass.api.settings

/**
 * The sign-in server's internal settings: the logging categories it writes at debug level.
 */
interface InternalSettings {
    val id: String
    val debugCategories: List<String>?
}
