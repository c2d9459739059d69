package jetbrains.youtrack.parser.api

/**
 * Makes the keys that prefix trees are walked and filled with.
 */
interface CharIterableFactory {
    fun createCharSequenceIterable(chars: CharSequence): CharIterable

    fun createSingletonCharIterable(char: Char): CharIterable

    /**
     * The characters of [words] from index [from] to index [to], both included.
     */
    fun createWordsIterable(words: List<IWord>, from: Int, to: Int): CharIterable
}
