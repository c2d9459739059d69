/*
 * Builds plain-text previews of issue text. getHighlighted asks textIndexManager for the offsets
 * of the query words, splits the text into Token pieces around them and joins the pieces back into
 * one string. Long text is cut to a window, with ellipsis tokens marking the cut ends.
 * getUnfurlDescription renders a description without markup and cuts it to a short preview. All
 * slicing goes through substringSafe, which clamps end indexes that run past the text.
 */
package jetbrains.charisma.persistent.issue.highlight

import jetbrains.charisma.persistent.textIndexManager
import jetbrains.charisma.service.markupRenderFactory
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlin.math.min

object IssueFieldsDecorator {

  const val DESCRIPTION_PREVIEW_LENGTH = 200
  const val DESCRIPTION_SURROUND_LETTERS = 15

  /**
   * Null or empty text gives an empty string without querying the index. length is the longest
   * text shown whole, and space is the context kept before the first match.
   */
  fun getHighlighted(text: String?, highlightWords: Array<String>, length: Int, space: Int): String =
    if (text.isNullOrEmpty()) {
      ""
    } else {
      val highlightQuery = joinToQuery(highlightWords)
      val tokens = parse(text, highlightQuery, space, length)
      toString(tokens)
    }


  fun getUnfurlDescription(issue: XdIssue): String {
    val originalDescription = issue.description
    // An empty description yields a single non-breaking space, not an empty string.
    if (originalDescription.isNullOrEmpty()) return "\u00A0"

    // This raw cut is used only to measure the preview length and to detect truncation; the
    // rendered text supplies the content.
    val substring = originalDescription.substringSafe(0, min(originalDescription.length, DESCRIPTION_PREVIEW_LENGTH))

    @Suppress("DEPRECATION")
    var description = markupRenderFactory.createBuilder().markdown(issue.usesMarkdown)
      .contextIssue(issue).removeMarkup(issue)

    description = description.replace("\\s+".toRegex(), " ")
    // The rendered text is cut to the raw preview's length; for example, a 350-character
    // description gives a 200-character cut.
    description = description.substringSafe(0, substring.length)
    description = description.trimEnd(' ', '\n', '\r', '\t')

    // The ellipsis depends only on the raw description exceeding the preview length, not on how
    // much rendering shrank it.
    if (substring.length < originalDescription.length) description += '\u2026'


    return description
      .replace('<', '\u1438') // replace < with a look-alike character
      .replace('>', '\u1433') // replace > with a look-alike character
  }


  private fun parse(text: String, highlightWords: String, space: Int, maxLength: Int): List<Token> {
    val offsets = textIndexManager.getOffsets(text, highlightWords)

    return if (text.length <= maxLength) {
      parseFullText(text, offsets)
    } else {
      parseSnapshot(text, offsets, space, maxLength)
    }
  }


  /**
   * Offsets are used in list order, with each gap and each match becoming its own token. The loop
   * stops at the first offset whose start or end lies past the text.
   */
  private fun parseFullText(text: String, offsets: List<IntArray>): List<Token> {
    val tokens = mutableListOf<Token>()

    var cur = 0
    val len = text.length

    for (offset in offsets) {
      val s = offset[0]
      if (s > len) break

      val e = offset[1]
      if (e > len) break

      if (cur < s) {
        tokens += Token.raw(text.substringSafe(cur, s))
      }
      if (s < e) {
        tokens += Token.raw(text.substringSafe(s, e))
      }
      cur = e
    }

    // The tail after the last used offset is always appended, even when it is empty.
    tokens += Token.raw(text.substringSafe(cur, text.length))

    return tokens
  }

  fun parseSnapshot(text: String, offsets: List<IntArray>, space: Int, maxLength: Int): List<Token> {
    val tokens = mutableListOf<Token>()

    // start the snapshot `space` chars before the first match if that match is far from the beginning
    var baseOffset = 0
    val firstOffset = offsets.firstOrNull()
    if (firstOffset != null) {
      val firstOffsetStart = firstOffset[0]
      // Example: with space 15, a first match at 40 exceeds 20, so the window starts at 25. A
      // first match at 18 keeps the window at 0.
      if (firstOffsetStart > 5 + space) {
        baseOffset = firstOffsetStart - space
      }
    }

    var currentPosition = 0
    if (baseOffset > 0) {
      tokens += Token.ellipsis()
      currentPosition = baseOffset
    }

    for (offset in offsets) {
      val s = offset[0]
      val e = offset[1]

      if (currentPosition < s) {
        val plainTextEnd = min(s, (baseOffset + maxLength))
        tokens += Token.raw(text.substringSafe(currentPosition, plainTextEnd))
        currentPosition = plainTextEnd
      }
      // A match that starts inside the window is kept whole, even if it runs past the window's
      // end.
      if (s < e && s < baseOffset + maxLength) {
        tokens += Token.raw(text.substringSafe(s, e))
        currentPosition = e
      }

      if (currentPosition >= baseOffset + maxLength) break
    }
    // This fills the rest of the window; plainTextEnd may pass the text end, which substringSafe
    // clamps.
    if (currentPosition < text.length) {
      val plainTextEnd = baseOffset + maxLength
      tokens += Token.raw(text.substringSafe(currentPosition, plainTextEnd))
      currentPosition = plainTextEnd
    }
    if (currentPosition < text.length) {
      tokens += Token.ellipsis()
    }

    return tokens
  }

  private fun toString(tokens: List<Token>): String =
    StringBuilder().also { builder -> tokens.forEach { it.append(builder) } }.toString()


  /**
   * Null or empty input gives an empty query; otherwise the words are joined with single spaces.
   */
  fun joinToQuery(highlightWords: Array<String>?): String =
    if (highlightWords.isNullOrEmpty()) ""
    else if (highlightWords.size == 1) highlightWords[0]
    else highlightWords.joinToString(" ")


  /**
   * Returns empty when startIndex is at or past the string's end or not before endIndex.
   */
  private fun String.substringSafe(startIndex: Int, endIndex: Int): String {
    if (startIndex >= this.length || startIndex >= endIndex) return ""

    return substring(startIndex, min(this.length, endIndex))
  }

}
