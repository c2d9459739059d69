/*
 * Spring component that, at ordinal 80, registers an empty ConcatVariableSuffix under the issue id
 * tree key, using the MINOR location for both location arguments.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.TreeKeyLocation
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class IssueIdPrefixTreeCreator : IPrefixTreeCreator {

    override val ordinal = 80

    @Autowired
    lateinit var issueIdTreeKey: IssueIdTreeKey

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        val loc = TreeKeyLocation.MINOR
        trees.putTree(issueIdTreeKey, ConcatVariableSuffix(), loc, loc, null)
    }
}
