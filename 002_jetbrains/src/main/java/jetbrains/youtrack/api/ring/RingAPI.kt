package jetbrains.youtrack.api.ring

import jetbrains.jetpass.client.JetPassClient

/**
 * The Hub's REST API.
 */
interface RingAPI {
    val ringClient: JetPassClient
}
