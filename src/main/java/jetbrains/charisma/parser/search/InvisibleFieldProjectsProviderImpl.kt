/*
 * Collects, from a parsed query tree, the projects in which any field the query mentions is
 * private, by asking each BaseField for its private projects.
 */
package jetbrains.charisma.parser.search

import jetbrains.charisma.keyword.BaseField
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IAstNode
import jetbrains.youtrack.parser.impl.FieldNode
import jetbrains.youtrack.parser.impl.HasNode
import jetbrains.youtrack.parser.impl.QueryNode
import org.springframework.stereotype.Component

/**
 * The projects in which a field the query names is hidden from the user.
 */
@Component("invisibleFieldProjectsProvider")
class InvisibleFieldProjectsProviderImpl : InvisibleFieldProjectsProvider {
    override fun getPrivateProjects(node: IAstNode, context: IContext, me: XdUser): Collection<XdProject> {
        // Only a QueryNode root is walked; any other node gives an empty list.
        val root = node as? QueryNode ?: return emptyList()
        // A FieldNode term asks once for each chosen value, and a HasNode term asks with a null
        // value. Fields that are not a BaseField add nothing, and toSet drops projects that
        // several terms name.
        return root.walk().flatMap { term ->
            when (term) {
                is FieldNode -> term.choices.asSequence().flatMap { (it.field as? BaseField)?.getPrivateProjects(it.value).orEmpty() }
                is HasNode -> (term.field as? BaseField)?.getPrivateProjects(null).orEmpty().asSequence()
                else -> emptySequence()
            }
        }.toSet()
    }
}
