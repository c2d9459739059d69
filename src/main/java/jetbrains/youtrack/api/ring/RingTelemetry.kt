package jetbrains.youtrack.api.ring

/**
 * Figures about the server that it reports to the Hub.
 */
interface RingTelemetry
