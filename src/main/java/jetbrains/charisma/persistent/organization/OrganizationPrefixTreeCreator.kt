/*
 * Registers the empty organization prefix tree under the injected organization tree key. The tree
 * is a wildcard collection over a validity-aware tree, and OrganizationInstaller fills it later.
 */
package jetbrains.charisma.persistent.organization

import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.TreeKeyLocation

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class OrganizationPrefixTreeCreator : IPrefixTreeCreator {

    @Autowired
    lateinit var organizationTreeKey: OrganizationTreeKey

    /**
     * Fixed at 110 and read through the IPrefixTreeCreator interface.
     */
    override val ordinal = 110

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        // Puts the tree in the MINOR location for both location arguments and passes null as the
        // last argument.
        trees.putTree(
                organizationTreeKey,
                prefixIterableFactory.createWildcardPrefixCollection(prefixIterableFactory.createValidityAwareTree()),
                TreeKeyLocation.MINOR,
                TreeKeyLocation.MINOR,
                null
        )
    }
}
