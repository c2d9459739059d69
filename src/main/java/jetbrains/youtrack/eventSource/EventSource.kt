/*
 * Provides a shared secure random source for ticket ids and reads the omitEventNames query flag
 * from a request URI.
 */
package jetbrains.youtrack.eventSource

import java.security.SecureRandom

import javax.ws.rs.core.UriInfo

import jetbrains.gap.resource.get

/**
 * Drawing one value at once makes SHA1PRNG seed itself before any ticket id is generated.
 */
val rng = SecureRandom.getInstance("SHA1PRNG").apply { nextInt() }

/**
 * The flag is true only when the parameter is exactly "true". Any other value, or no parameter,
 * gives false.
 */
val UriInfo.omitEventNames: Boolean get() = "true" == this["omitEventNames"]
