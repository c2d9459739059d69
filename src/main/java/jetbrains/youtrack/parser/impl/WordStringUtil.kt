package jetbrains.youtrack.parser.impl

import java.util.Locale
import jetbrains.youtrack.parser.api.IWord
import jetbrains.youtrack.parser.api.WordType

/**
 * Splits texts into words: runs of letters and digits, runs of white space, and single other
 * characters.
 */
object WordStringUtil {

    /**
     * The words of [text] in order, none for a null text. [skipSpaces] leaves out the white space;
     * [toLowerCase] gives the words in lower case, with their offsets in [text].
     */
    fun toWords(text: String?, skipSpaces: Boolean, toLowerCase: Boolean): List<IWord> {
        if (text == null) {
            return emptyList()
        }
        val words = ArrayList<IWord>()
        var start = 0
        while (start < text.length) {
            val type = typeOf(text[start])
            var end = start + 1
            if (type != WordType.PUNCTUATION) {
                while (end < text.length && typeOf(text[end]) == type) {
                    end++
                }
            }
            if (type != WordType.SPACE || !skipSpaces) {
                val word = text.substring(start, end)
                words.add(Word(if (toLowerCase) word.lowercase(Locale.ROOT) else word, type, start))
            }
            start = end
        }
        return words
    }

    /**
     * The text of the words from index [from] to the end, e.g. "b c" for the words of "a b c" and
     * index 2.
     */
    fun toString(words: List<IWord>, from: Int): String =
            words.subList(from, words.size).joinToString("") { it.text }

    private fun typeOf(c: Char): WordType = when {
        Character.isLetterOrDigit(c) -> WordType.TOKEN
        Character.isWhitespace(c) -> WordType.SPACE
        else -> WordType.PUNCTUATION
    }

    private class Word(override val text: String, override val type: WordType, override val startOffset: Int) : IWord {
        override fun toString(): String = text
    }
}
