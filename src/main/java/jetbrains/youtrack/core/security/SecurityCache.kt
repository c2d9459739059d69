package jetbrains.youtrack.core.security

/**
 * A cache of permission data that is computed in the background and dropped when permissions
 * change.
 */
interface SecurityCache {
    /**
     * Whether the cache has been computed at least once.
     */
    val initComplete: Boolean

    /**
     * Drops the cached data; runs inside the caller's transaction.
     */
    fun invalidate()

    /**
     * Blocks until a pending computation has finished.
     */
    fun waitForPermissionCacheRecalculation()
}
