package jetbrains.youtrack.parser.impl

import java.util.Locale
import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.CharIterableFactory
import jetbrains.youtrack.parser.api.CharIterator
import jetbrains.youtrack.parser.api.IWord
import org.springframework.stereotype.Component

/**
 * Keys are matched case-insensitively: every key is lower-cased, and white space between words
 * stands as one space, so "Fixed  in build" and "fixed in build" are one key while "ABC-12" keeps
 * its words together.
 */
@Component("charIterableFactory")
class CharIterableFactoryImpl : CharIterableFactory {

    override fun createCharSequenceIterable(chars: CharSequence): CharIterable = KeyChars(keyOf(chars))

    override fun createSingletonCharIterable(char: Char): CharIterable = KeyChars(char.lowercaseChar().toString())

    override fun createWordsIterable(words: List<IWord>, from: Int, to: Int): CharIterable = KeyChars(keyOf(words, from, to))

    companion object {
        private val SPACES = Regex("\\s+")

        fun keyOf(chars: CharSequence): String = chars.toString().trim().replace(SPACES, " ").lowercase(Locale.ROOT)

        /**
         * The words from index [from] to index [to], both included, with one space where the text
         * had white space between two of them.
         */
        fun keyOf(words: List<IWord>, from: Int, to: Int): String {
            val key = StringBuilder()
            for (i in from..to) {
                val word = words[i]
                if (i > from) {
                    val previous = words[i - 1]
                    if (word.startOffset > previous.startOffset + previous.text.length) {
                        key.append(' ')
                    }
                }
                key.append(word.text)
            }
            return keyOf(key)
        }
    }
}

/**
 * The characters of a prepared key.
 */
class KeyChars(val key: String) : CharIterable {
    override fun iterator(): CharIterator = object : CharIterator {
        private var index = 0

        override fun hasNext(): Boolean = index < key.length

        override fun next(): Char = if (hasNext()) key[index++] else throw NoSuchElementException()
    }

    override fun toString(): String = key
}
