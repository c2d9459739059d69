package jetbrains.youtrack.api.parser

import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IAstNode
import kotlinx.dnq.query.XdQuery

/**
 * A parsed query.
 */
interface IParseResult {
    fun getAst(): IAstNode

    /**
     * The errors of the query; empty when it parsed.
     */
    fun getParseErrors(context: IContext, me: XdUser): List<ParseError>

    /**
     * The issues the query finds, unsorted and without the checks of the user's permissions.
     */
    fun getIssues(context: IContext, me: XdUser): XdQuery<XdIssue>

    /**
     * The issues the query finds, with the ids of the projects it names in positive terms.
     */
    fun getIssuesAndPositiveProjects(context: IContext, me: XdUser): Pair<XdQuery<XdIssue>, Set<EntityId>>

    fun matchesIssue(issue: XdIssue, context: IContext, me: XdUser): Boolean

    /**
     * The words the query looks for in the text of the field, e.g. to highlight them.
     */
    fun getTextSearch(field: IField): Iterable<String>
}
