package jetbrains.youtrack.markup.extensions

import org.antlr.v4.runtime.CharStream
import org.antlr.v4.runtime.CommonToken
import org.antlr.v4.runtime.Lexer
import org.antlr.v4.runtime.Token
import org.antlr.v4.runtime.Vocabulary
import org.antlr.v4.runtime.VocabularyImpl
import org.antlr.v4.runtime.atn.ATN
import org.antlr.v4.runtime.atn.ATNType
import org.antlr.v4.runtime.misc.Interval

/**
 * Splits a text into issue ids ("ABC-12", token type [ISSUE_ID]), article ids ("ABC-A-12",
 * [ARTICLE_ID]), words ([WORD]) and single other characters ([OTHER]). An id starts a word: it is
 * not preceded by a letter, digit, "_" or "-". Token indices are offsets in the text, the stop
 * index inclusive.
 */
class IssuesAndArticlesLexer(input: CharStream) : Lexer(input) {

    private val content: String = if (input.size() == 0) "" else input.getText(Interval.of(0, input.size() - 1))
    private var position = 0

    override fun nextToken(): Token {
        if (position >= content.length) {
            return token(Token.EOF, position, position - 1)
        }
        val start = position
        if (isWordStart(start)) {
            matchId(start)?.let { (type, end) ->
                position = end
                return token(type, start, end - 1)
            }
        }
        if (isWordChar(content[start])) {
            var end = start + 1
            while (end < content.length && isWordChar(content[end])) end++
            position = end
            return token(WORD, start, end - 1)
        }
        position = start + 1
        return token(OTHER, start, start)
    }

    /**
     * The type and end (exclusive) of the id at [start], or null when none starts there: a
     * project short name (a letter, then letters, digits or "_"), "-", an optional "A-", digits.
     */
    private fun matchId(start: Int): Pair<Int, Int>? {
        var i = start
        if (i >= content.length || !content[i].isLetter()) return null
        i++
        while (i < content.length && (content[i].isLetterOrDigit() || content[i] == '_')) i++
        if (i >= content.length || content[i] != '-') return null
        i++
        matchNumber(i)?.let { return ISSUE_ID to it }
        if (i + 1 < content.length && content[i] == 'A' && content[i + 1] == '-') {
            matchNumber(i + 2)?.let { return ARTICLE_ID to it }
        }
        return null
    }

    private fun matchNumber(start: Int): Int? {
        var i = start
        while (i < content.length && content[i] in '0'..'9') i++
        return if (i > start) i else null
    }

    private fun isWordStart(index: Int): Boolean = index == 0 || !(isWordChar(content[index - 1]) || content[index - 1] == '-')

    private fun isWordChar(c: Char): Boolean = c.isLetterOrDigit() || c == '_'

    private fun token(type: Int, start: Int, stop: Int): Token =
            CommonToken(type, if (type == Token.EOF) "<EOF>" else content.substring(start, stop + 1)).apply {
                startIndex = start
                stopIndex = stop
            }

    override fun getRuleNames(): Array<String> = RULE_NAMES

    override fun getGrammarFileName(): String = "IssuesAndArticlesLexer.g4"

    override fun getATN(): ATN = atn

    override fun getVocabulary(): Vocabulary = VOCABULARY

    companion object {
        const val ISSUE_ID = 1
        const val ARTICLE_ID = 2
        const val WORD = 3
        const val OTHER = 4

        private val RULE_NAMES = arrayOf("ISSUE_ID", "ARTICLE_ID", "WORD", "OTHER")
        private val VOCABULARY: Vocabulary = VocabularyImpl(arrayOfNulls(5), arrayOf(null, "ISSUE_ID", "ARTICLE_ID", "WORD", "OTHER"))
        private val atn = ATN(ATNType.LEXER, OTHER)
    }
}
