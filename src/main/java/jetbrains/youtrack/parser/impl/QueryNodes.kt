package jetbrains.youtrack.parser.impl

import jetbrains.charisma.keyword.predefinedFieldContextFolder
import jetbrains.charisma.keyword.predefinedFieldProject
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.Parser
import jetbrains.youtrack.api.textindex.TextIndexManager
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IAstNode
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.comments
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.query
import kotlinx.dnq.query.union

/**
 * A node of a parsed query: the issues it finds, and whether one issue is among them.
 */
abstract class QueryNode : IAstNode {
    open val children: List<QueryNode> get() = emptyList()

    abstract fun issues(context: IContext, me: XdUser): XdQuery<XdIssue>

    abstract fun matches(issue: XdIssue, context: IContext, me: XdUser): Boolean

    /**
     * The projects that hold every issue the node finds; null when the node does not tell.
     */
    open fun positiveProjects(): Set<XdProject>? = null

    fun walk(): Sequence<QueryNode> = sequenceOf(this) + children.asSequence().flatMap { it.walk() }
}

/**
 * Issues found by every term; no terms find all issues.
 */
class AndNode(override val children: List<QueryNode>) : QueryNode() {
    override fun issues(context: IContext, me: XdUser): XdQuery<XdIssue> {
        val (excluded, included) = children.partition { it is NotNode }
        var result = included.map { it.issues(context, me) }.reduceOrNull { a, b -> a intersect b } ?: XdIssue.all()
        for (not in excluded) {
            result = result exclude (not as NotNode).child.issues(context, me)
        }
        return result
    }

    override fun matches(issue: XdIssue, context: IContext, me: XdUser) = children.all { it.matches(issue, context, me) }

    override fun positiveProjects(): Set<XdProject>? =
            children.mapNotNull { it.positiveProjects() }.reduceOrNull { a, b -> a intersect b }

    companion object {
        fun of(nodes: List<QueryNode>): QueryNode = nodes.singleOrNull() ?: AndNode(nodes)
    }
}

/**
 * Issues found by any term.
 */
class OrNode(override val children: List<QueryNode>) : QueryNode() {
    override fun issues(context: IContext, me: XdUser): XdQuery<XdIssue> =
            children.map { it.issues(context, me) }.reduce { a, b -> a union b }

    override fun matches(issue: XdIssue, context: IContext, me: XdUser) = children.any { it.matches(issue, context, me) }

    override fun positiveProjects(): Set<XdProject>? {
        val sets = children.map { it.positiveProjects() ?: return null }
        return sets.flatten().toSet()
    }

    companion object {
        fun of(nodes: List<QueryNode>): QueryNode = nodes.singleOrNull() ?: OrNode(nodes)
    }
}

class NotNode(val child: QueryNode) : QueryNode() {
    override val children: List<QueryNode> get() = listOf(child)

    override fun issues(context: IContext, me: XdUser): XdQuery<XdIssue> = XdIssue.all() exclude child.issues(context, me)

    override fun matches(issue: XdIssue, context: IContext, me: XdUser) = !child.matches(issue, context, me)
}

/**
 * One value of a field, or the values from [value] to [rangeEnd].
 */
class ValueChoice(val field: IField, val value: IFieldValue<*>, val rangeEnd: IFieldValue<*>? = null) {
    fun issues(context: IContext, me: XdUser): XdQuery<XdIssue> =
            (if (rangeEnd == null) field.filterValue(value, context, me) else field.getIssueRange(value, rangeEnd, context, me))
                    ?: XdIssue.emptyQuery()

    fun matches(issue: XdIssue, context: IContext, me: XdUser): Boolean =
            (if (rangeEnd == null) field.matchesValue(issue, value, context, me) else field.matchesIssueRange(issue, value, rangeEnd, context, me))
                    ?: (issue in issues(context, me))
}

/**
 * "field: value": the issues with any of the values; one written value may stand for values of
 * several fields of the name.
 */
class FieldNode(val choices: List<ValueChoice>) : QueryNode() {
    override fun issues(context: IContext, me: XdUser): XdQuery<XdIssue> =
            choices.map { it.issues(context, me) }.reduceOrNull { a, b -> a union b } ?: XdIssue.emptyQuery()

    override fun matches(issue: XdIssue, context: IContext, me: XdUser) = choices.any { it.matches(issue, context, me) }

    /**
     * The projects of project values, all of the project field or of the folder field.
     */
    override fun positiveProjects(): Set<XdProject>? {
        val projects = choices.map { choice ->
            val projectField = choice.field == predefinedFieldProject || choice.field == predefinedFieldContextFolder
            choice.value.project()?.takeIf { projectField && choice.rangeEnd == null } ?: return null
        }
        return projects.toSet()
    }
}

/**
 * "has: field".
 */
class HasNode(val field: IField) : QueryNode() {
    override fun issues(context: IContext, me: XdUser): XdQuery<XdIssue> =
            field.filterHasField(context, me)
                    ?: XdIssue.query(XdIssue.all().asSequence().filter { field.matchesHasField(it, context, me) }.toList())

    override fun matches(issue: XdIssue, context: IContext, me: XdUser) = field.matchesHasField(issue, context, me)
}

/**
 * Issues whose text has words beginning with the words of [text], or has the [phrase] itself: the
 * summary, description and comments, or only the text of [field] ([fieldText]) when it is given.
 */
class TextNode(val text: String, val phrase: Boolean = false, val field: IField? = null,
               private val fieldText: ((XdIssue) -> String?)? = null) : QueryNode() {
    private val words = text.split(NON_WORD).filter { it.isNotEmpty() }

    override fun issues(context: IContext, me: XdUser): XdQuery<XdIssue> =
            XdIssue.query(XdIssue.all().asSequence().filter { matches(it, context, me) }.toList())

    override fun matches(issue: XdIssue, context: IContext, me: XdUser): Boolean {
        val texts = if (fieldText != null) {
            sequenceOf(fieldText.invoke(issue))
        } else {
            sequenceOf(issue.summary, issue.description) + issue.comments.asSequence().filter { !it.deleted }.map { it.text }
        }
        return texts.any { it != null && contains(it) }
    }

    private fun contains(where: String): Boolean =
            if (phrase || words.isEmpty()) {
                where.contains(text, ignoreCase = true)
            } else {
                words.all { textIndexManager.getOffsets(where, it).isNotEmpty() }
            }

    companion object {
        private val NON_WORD = Regex("[^\\p{L}\\p{N}_]+")

        private val textIndexManager: TextIndexManager
            get() = ServiceLocator.getBean("textIndexManager") as TextIndexManager
    }
}

/**
 * The issues of the folder a query runs in: a project, a tag, or the issues of a saved search's
 * own query.
 */
class FolderNode(val folder: XdIssueFolder, private val parser: Parser) : QueryNode() {
    override fun issues(context: IContext, me: XdUser): XdQuery<XdIssue> = when (folder) {
        is XdProject -> XdIssue.query(XdIssue::project eq folder)
        is XdIssueTag -> folder.issues
        is XdSavedQuery -> withFolder(context) { parser.parse(null, folder.query, context).getIssues(context, me) } ?: XdIssue.emptyQuery()
        else -> XdIssue.emptyQuery()
    }

    override fun matches(issue: XdIssue, context: IContext, me: XdUser): Boolean = when (folder) {
        is XdProject -> issue.project == folder
        is XdIssueTag -> folder.issues.contains(issue)
        is XdSavedQuery -> withFolder(context) { parser.parse(null, folder.query, context).matchesIssue(issue, context, me) } ?: false
        else -> false
    }

    override fun positiveProjects(): Set<XdProject>? = (folder as? XdProject)?.let { setOf(it) }

    /**
     * A saved search whose query names itself finds nothing the second time.
     */
    private fun <T> withFolder(context: IContext, evaluate: () -> T): T? {
        if (context.isEncloseByIssueFolder(folder)) {
            return null
        }
        context.pushEnclosingIssueFolder(folder)
        try {
            return evaluate()
        } finally {
            context.popEnclosingIssueFolder(folder)
        }
    }
}

/**
 * A term that could not be parsed; it finds no issue.
 */
class ErrorNode(val text: String) : QueryNode() {
    override fun issues(context: IContext, me: XdUser): XdQuery<XdIssue> = XdIssue.emptyQuery()

    override fun matches(issue: XdIssue, context: IContext, me: XdUser) = false
}
