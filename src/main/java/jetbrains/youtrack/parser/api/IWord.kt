package jetbrains.youtrack.parser.api

/**
 * One word of a text: its characters, its kind and where it starts in the text.
 */
interface IWord {
    val text: String

    val type: WordType

    val startOffset: Int
}
