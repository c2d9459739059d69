package jetbrains.youtrack.api.ring

/**
 * The services registered in the Hub.
 */
interface RingServiceDiscovery {
    /**
     * The first service of [type] (e.g. "Dashboard"), or null when there is none.
     */
    fun firstByType(type: String): RingService?
}

interface RingService {
    val homeUrl: String?
}
