/*
 * Provides a path segment test that accepts every segment.
 */
package jetbrains.youtrack.rest

import javax.ws.rs.core.PathSegment

internal class WildcardSegment : Segment {
    override fun matches(pathSegment: PathSegment) = true
}
