/*
 * Adds an empty, validity-aware prefix tree to the parser's trees under the key that
 * EmptyCustomFieldInstaller fills, with MINOR given for both key locations. The creator only
 * reserves the tree, and all entries come from the installer.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.TreeKeyLocation
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class EmptyCustomFieldPrefixTreeCreator : IPrefixTreeCreator {
    override val ordinal: Int = 100

    @Autowired
    lateinit var emptyCustomFieldTreeKey: EmptyCustomFieldTreeKey

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        // Uses the same key bean as EmptyCustomFieldInstaller, so that installer fills this tree.
        trees.putTree(emptyCustomFieldTreeKey, prefixIterableFactory.createValidityAwareTree(),
                TreeKeyLocation.MINOR, TreeKeyLocation.MINOR, null)
    }
}
