/*
 * Spring component that registers the tag prefix tree under the injected tag tree key. The tree is
 * a wildcard prefix collection with both key locations set to MINOR. The ordinal places this
 * creator relative to other creators.
 */
package jetbrains.charisma.parser.filter

import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.parser.TagTreeKey
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.TreeKeyLocation
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class TagPrefixTreeCreator : IPrefixTreeCreator {

    @Autowired
    lateinit var tagTreeKey: TagTreeKey

    override val ordinal: Int

    init {
        // The ordinal is fixed at 60 for every instance.
        this.ordinal = 60
    }

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        // The tagTreeKey field is lateinit, so this must only run after Spring has injected it.
        trees.putTree(tagTreeKey, prefixIterableFactory.createWildcardPrefixCollection(prefixIterableFactory.createPrefixTreeExtension()),
                TreeKeyLocation.MINOR, TreeKeyLocation.MINOR, null)
    }
}
