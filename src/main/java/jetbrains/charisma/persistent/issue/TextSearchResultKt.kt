@file:JvmName("TextSearchResultKt")

package jetbrains.charisma.persistent.issue

/**
 * Cuts a text to a range and marks each cut edge with " ... "; a null range means the first max
 * characters.
 */
fun Range?.trim(text: String?, max: Int): String? {
    val start: Int
    val end: Int
    if (this != null) {
        start = this.startOffset
        end = this.endOffset
    } else {
        start = 0
        end = max
    }
    if (text == null) {
        return null
    }

    val descriptionLength = text.length
    // Both ends are clamped to the text length so substring stays in bounds. For example, range
    // 90..200 on a 150-char text yields " ... " plus characters 90..150, with no trailing marker.
    val alignedEnd = minOf(end, descriptionLength)
    val alignedStart = minOf(start, descriptionLength)

    return StringBuilder().apply {
        if (alignedStart > 0) append(" ... ")
        append(text.substring(alignedStart, alignedEnd))
        if (alignedEnd < descriptionLength) append(" ... ")
    }.toString()
}
