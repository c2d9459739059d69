package jetbrains.youtrack.rest

import javax.ws.rs.core.PathSegment

/**
 * Matches the one path segment equal to [value].
 */
internal class StringSegment(private val value: String) : Segment {
    override fun matches(pathSegment: PathSegment) = pathSegment.path == value
}
