/*
 * Defines a test of whether a single JAX-RS path segment matches.
 */
package jetbrains.youtrack.rest

import javax.ws.rs.core.PathSegment

internal interface Segment {
    fun matches(pathSegment: PathSegment): Boolean
}
