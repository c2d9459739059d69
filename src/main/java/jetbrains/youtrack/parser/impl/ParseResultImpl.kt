/*
 * Answers the questions about a parsed query by delegating to its node tree. Issue queries and
 * matching of one issue go to [root], while text searches and positive projects are taken from the
 * nodes outside negations. The errors are fixed when the result is built.
 */
package jetbrains.youtrack.parser.impl

import jetbrains.charisma.parser.search.FieldSort
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IParseResult
import jetbrains.youtrack.api.parser.ParseError
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IAstNode
import kotlinx.dnq.query.XdQuery

/**
 * A parsed query: its terms ([root]), its "sort by" terms and the errors met in its text.
 */
class ParseResultImpl(val root: QueryNode, val sorts: List<FieldSort>, private val errors: List<ParseError>) : IParseResult {

    override fun getAst(): IAstNode = root

    /**
     * Neither context nor me is used, so every caller gets the same list.
     */
    override fun getParseErrors(context: IContext, me: XdUser): List<ParseError> = errors

    override fun getIssues(context: IContext, me: XdUser): XdQuery<XdIssue> = root.issues(context, me)

    /**
     * Root is asked for its issues separately from its projects. A null project set, meaning the
     * query does not pin projects, becomes an empty set.
     */
    override fun getIssuesAndPositiveProjects(context: IContext, me: XdUser): Pair<XdQuery<XdIssue>, Set<EntityId>> =
            root.issues(context, me) to (root.positiveProjects()?.map { it.entityId }?.toSet() ?: emptySet())

    override fun matchesIssue(issue: XdIssue, context: IContext, me: XdUser): Boolean = root.matches(issue, context, me)

    /**
     * A text node with no field counts for every field, and negated text nodes are skipped because
     * positiveNodes stops at NotNode.
     */
    override fun getTextSearch(field: IField): Iterable<String> =
            positiveNodes().filterIsInstance<TextNode>().filter { it.field == null || it.field == field }.map { it.text }.toList()

    /**
     * The nodes outside negations, whose values the query searches for.
     */
    fun positiveNodes(): Sequence<QueryNode> = positive(root)

    /**
     * A NotNode is cut off with everything below it, so even NOT NOT x is not positive. Example:
     * And[Text a, Not(Text b)] yields the And node and Text a.
     */
    private fun positive(node: QueryNode): Sequence<QueryNode> =
            if (node is NotNode) emptySequence() else sequenceOf(node) + node.children.asSequence().flatMap { positive(it) }
}
