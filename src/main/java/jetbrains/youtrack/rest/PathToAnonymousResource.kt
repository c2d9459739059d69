/*
 * Describes a request path as a list of segment patterns. A class-level pattern can be extended
 * with method-level segments, and matches compares a request's non-blank segments with the
 * patterns one by one.
 */
package jetbrains.youtrack.rest

import javax.ws.rs.core.PathSegment

internal class PathToAnonymousResource {
    lateinit var patternSegments: List<Segment>

    constructor(segments: List<String>) {
        patternSegments = segments.map { StringSegment(it) }
    }

    /**
     * Builds a new pattern made of the class segments followed by the method segments, leaving
     * pathToClass unchanged.
     */
    constructor(pathToClass: PathToAnonymousResource, methodPath: List<Segment>) {
        patternSegments = (pathToClass.patternSegments + methodPath).toList()
    }

    fun matches(segments: List<PathSegment>): Boolean {
        // Blank segments are dropped first, so the segments a, "", b, "" match a two-segment
        // pattern.
        val notEmptySegments = segments.filterNot { it.path.isBlank() }
        if (notEmptySegments.count() != patternSegments.count()) return false
        patternSegments.forEachIndexed { index, s -> if (!s.matches(notEmptySegments[index])) return false }
        return true
    }
}
