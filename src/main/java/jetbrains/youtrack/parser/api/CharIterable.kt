package jetbrains.youtrack.parser.api

/**
 * The characters of one step through a prefix tree.
 */
interface CharIterable : Iterable<Char> {
    override fun iterator(): CharIterator
}

/**
 * Goes once over the characters of a [CharIterable].
 */
interface CharIterator : Iterator<Char>
