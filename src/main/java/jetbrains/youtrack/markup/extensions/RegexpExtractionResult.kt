/*
 * Holds one regex match with offsets in its source text; destructures as (extracted, start, end).
 */
package jetbrains.youtrack.markup.extensions

open class RegexpExtractionResult(
    val source: String,
    val extracted: String,
    val start: Int,
    val end: Int
) {
    operator fun component1() = extracted
    operator fun component2() = start
    operator fun component3() = end
}
