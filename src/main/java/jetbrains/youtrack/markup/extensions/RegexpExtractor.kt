/*
 * Scans text with a compiled pattern and turns each accepted match into a RegexpExtractionResult
 * carrying the chosen group's text and the whole match's offsets. Subclasses narrow which matches
 * count by overriding the position check, or change how each result is built.
 */
package jetbrains.youtrack.markup.extensions

import java.util.LinkedList
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Regexp based extractor
 */
open class RegexpExtractor(val pattern: Pattern, val groupIndex: Int = 0) : GroupedPatternExtractor {

    override fun extract(text: String): List<RegexpExtractionResult> {
        val matcher = pattern.matcher(text)
        val result = LinkedList<RegexpExtractionResult>()
        // find resumes after the previous match, so results come in text order and never overlap.
        while (matcher.find()) {
            if (isApplicableMatchPosition(matcher.start(), matcher.end(), text)) {
                val result1 = extractFromMatcher(text, matcher)
                result.add(result1)
            }
        }
        return result
    }

    protected open fun extractFromMatcher(source: String, matcher: Matcher): RegexpExtractionResult {
        return RegexpExtractionResult(source, matcher.group(groupIndex), matcher.start(), matcher.end())
    }

    protected open fun isApplicableMatchPosition(start: Int, end: Int, inputText: String): Boolean {
        return true
    }
}
