package jetbrains.youtrack.api.parser

/**
 * Fills prefix trees with keywords at start-up, after the trees are created, in the order of the
 * ordinals, lowest first.
 */
interface IPrefixTreeInstaller {
    fun install()

    fun getOrdinal(): Int = 0
}
