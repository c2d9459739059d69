package jetbrains.youtrack.api.misc

/**
 * Brings the stored licence up to date at start; enabled updaters run in the order of their
 * ordinals.
 */
interface LicenseUpdater {
    val enabled: Boolean

    val ordinal: Int

    fun update(ignoreLastUpdateTime: Boolean)
}
