package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.TreeKeyLocation

import org.springframework.stereotype.Component

@Component
open class GroupValueTreeCreator : IPrefixTreeCreator {
    override val ordinal: Int = 150

    /**
     * Registers an empty prefix tree of GroupArchivedFieldValue under archivedGroupValueTreeKey; it is
     * filled elsewhere, so this only reserves the key.
     */
    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        trees.putTree(
                archivedGroupValueTreeKey,
                prefixIterableFactory.createPrefixTree<GroupArchivedFieldValue>(),
                TreeKeyLocation.NONE,
                TreeKeyLocation.NORMAL,
                null
        )
    }
}
