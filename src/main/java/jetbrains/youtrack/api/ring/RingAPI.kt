package jetbrains.youtrack.api.ring

import jetbrains.jetpass.client.JetPassClient
import jetbrains.jetpass.dao.api.ServiceDAO

/**
 * The Hub's REST API.
 */
interface RingAPI {
    val ringClient: JetPassClient

    /**
     * The services registered with the Hub.
     */
    val serviceDAO: ServiceDAO
}
