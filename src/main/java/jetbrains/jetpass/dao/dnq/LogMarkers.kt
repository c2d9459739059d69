package jetbrains.jetpass.dao.dnq

import org.slf4j.Marker
import org.slf4j.MarkerFactory

object LogMarkers {
    /**
     * Sign-ins and sign-outs.
     */
    val LOGIN_AUDIT: Marker = MarkerFactory.getMarker("LOGIN_AUDIT")

    /**
     * Changes of the sign-in server's items.
     */
    val AUDIT: Marker = MarkerFactory.getMarker("AUDIT")
}
