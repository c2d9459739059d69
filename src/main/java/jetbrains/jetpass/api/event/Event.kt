package jetbrains.jetpass.api.event

/**
 * A change of an item kept by the sign-in server.
 */
interface Event {
    /**
     * The id of the item that changed.
     */
    val itemId: String
}
