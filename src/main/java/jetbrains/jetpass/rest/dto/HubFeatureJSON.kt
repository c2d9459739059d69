package jetbrains.jetpass.rest.dto

import jetbrains.jetpass.client.HubFeature

/**
 * The JSON form of a feature switch of the sign-in server, made from the switch as read.
 */
class HubFeatureJSON(feature: HubFeature) {
    val id: String = feature.id
    val key: String = feature.key
    var enabled: Boolean = feature.enabled
}
