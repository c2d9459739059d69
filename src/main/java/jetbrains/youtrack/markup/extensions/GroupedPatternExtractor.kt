/*
 * A contract for turning a text into a list of regex extraction results.
 */
package jetbrains.youtrack.markup.extensions

interface GroupedPatternExtractor {
    fun extract(text: String): List<RegexpExtractionResult>
}
