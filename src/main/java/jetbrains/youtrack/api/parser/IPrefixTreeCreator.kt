package jetbrains.youtrack.api.parser

/**
 * Adds prefix trees at start-up, in the order of the ordinals, lowest first.
 */
interface IPrefixTreeCreator {
    val ordinal: Int

    fun addPrefixTreeTo(trees: IPrefixTrees)
}
