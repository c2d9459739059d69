/*
 * Registers a read-only prefix tree under ordinal 90. The tree maps the injected
 * IssueNumberTreeKey to a new IssueNumberPrefixIterable, and MINOR is passed as both location
 * arguments.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.TreeKeyLocation
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class IssueNumberPrefixTreeCreator : IPrefixTreeCreator {

    override val ordinal = 90

    @Autowired
    lateinit var issueNumberTreeKey : IssueNumberTreeKey

    override fun addPrefixTreeTo(trees: IPrefixTrees) {

        trees.putReadOnlyTree(issueNumberTreeKey, IssueNumberPrefixIterable(), TreeKeyLocation.MINOR, TreeKeyLocation.MINOR, null)
    }
}
