package jetbrains.charisma.maintenance

/**
 * Query cancelling policy which supports refresh of a policy start time.
 * The refresh method should delay the time after which policy starts cancelling queries
 */
interface RefreshableQueryCancellationPolicy {
    /**
     * In this package's policy, refresh restarts the timeout from the current time.
     */
    fun refresh()
}
