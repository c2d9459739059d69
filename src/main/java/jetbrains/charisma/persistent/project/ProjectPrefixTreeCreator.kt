/*
 * Registers two project lookup trees in the shared IPrefixTrees registry whenever addPrefixTreeTo
 * is called, using the Spring-injected projectTreeKey as one of the keys.
 */
package jetbrains.charisma.persistent.project

import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.TreeKeyLocation.PRIMARY

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class ProjectPrefixTreeCreator : IPrefixTreeCreator {

    /**
     * Because the field is lateinit, reading it before Spring injects it throws
     * UninitializedPropertyAccessException.
     */
    @Autowired
    lateinit var projectTreeKey: ProjectTreeKey

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        // Two trees hold projects, one under projectTreeKey and one under projectShortNameTreeKey.
        // Both are wildcard-capable and validity-aware.
        trees.putTree(projectTreeKey, prefixIterableFactory.createWildcardPrefixCollection(prefixIterableFactory.createValidityAwareTree()), PRIMARY, PRIMARY, null)
        // Each putTree call builds its own tree, so the two keys never share contents, and both
        // register at PRIMARY locations.
        trees.putTree(projectShortNameTreeKey, prefixIterableFactory.createWildcardPrefixCollection(prefixIterableFactory.createValidityAwareTree()), PRIMARY, PRIMARY, null)
    }

    override val ordinal = 50
}
