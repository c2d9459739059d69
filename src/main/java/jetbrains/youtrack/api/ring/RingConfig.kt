package jetbrains.youtrack.api.ring

/**
 * How the server is connected to the Hub, the service that keeps users, groups and their rights for
 * several services.
 */
interface RingConfig {
    /**
     * Whether a Hub is connected.
     */
    val isEnabled: Boolean

    /**
     * Whether the Hub runs inside this server.
     */
    val hasEmbeddedHub: Boolean

    /**
     * Whether the connected Hub cannot be reached.
     */
    val isBroken: Boolean

    /**
     * Whether the connected Hub takes no changes.
     */
    val isReadOnly: Boolean

    /**
     * The id of this server among the Hub's services.
     */
    val youTrackServiceId: String?

    fun initHubIntegration()
}
