/*
 * Builds a search-hit snippet from a text and a query. It holds the match offsets and, when the
 * text exceeds the limit, a window of that length placed near the first match. Offsets are shifted
 * into the trimmed string.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistent.textIndexManager
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate

open class TextSearchResult(
        private val _textRange: Range? = null,
        private val _highlightRanges: List<Range> = listOf(),
        private val _trimmedText: String? = null
) : DelegateProvider<TextSearchResult>() {
    open val textRange: Range? by readOnlyDelegate { _textRange }
    open val highlightRanges: List<Range> by readOnlyDelegate { _highlightRanges }
    open val trimmedText: String? by readOnlyDelegate { _trimmedText }
    override val id: String get() = "searchResult"

    companion object {
        /**
         * Returns null when either the text or the query is null.
         */
        fun getTextResult(text: String?, query: String?, max: Int?): TextSearchResult? {
            if (text == null) {
                return null
            }
            if (query == null) {
                return null
            }
            // Number of characters of context kept before the first match when the window is moved
            // forward.
            val space = 15

            // Without a limit, the offset search is bounded by the text length plus one, so every
            // match is covered.
            val ranges = textIndexManager.getOffsets(text, query, max
                    ?: (text.length + 1)).map { Range(it[0], it[1]) }

            val length = text.length
            // A text shorter than max, or any text with no max, is returned whole with unshifted
            // ranges.
            if (max == null || length < max) {
                return TextSearchResult(
                        Range(0, text.length),
                        ranges, text)
            }
            var baseOffset = 0

            ranges.firstOrNull()?.let {
                val start = it.startOffset
                // The window moves only when the first match starts past 20. For example, start 50
                // with max 100 on a 300-char text gives baseOffset 35; on a 120-char text, 35+100
                // exceeds 120, so baseOffset becomes 20.
                if (start > space + 5) {
                    baseOffset = start - space

                    if (baseOffset + max > length) {
                        baseOffset = length - max
                    }
                }
            }
            // the trimmed text starts with a 5-char " ... " marker when cut at the front
            val offset = if (baseOffset == 0) {
                0
            } else {
                // Subtracting baseOffset-5 maps a position p to p-baseOffset+5, which accounts for
                // the leading marker. For example, a match at 50 with baseOffset 35 lands at 20.
                baseOffset - 5
            }

            // Ranges are kept only up to the first one that ends beyond the window; any later ones
            // are dropped.
            val takenRanges = ranges.takeWhile({ it.endOffset <= baseOffset + max })
            val shiftedRanges = takenRanges.map { Range(it.start - offset, it.end - offset) }

            val range = Range(baseOffset, baseOffset + max)
            return TextSearchResult(
                    range,
                    shiftedRanges, range.trim(text, max))
        }
    }

}
