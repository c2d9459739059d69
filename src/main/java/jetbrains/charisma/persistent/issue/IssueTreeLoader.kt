/*
 * Turns the issues of an XdIssueFolder into a flat, depth-first list of IssueNode entries in which
 * each child directly follows its parent. getOrderProvider picks a provider by folder type and by
 * whether a search query is given. The provider's query is parsed, and its summary and description
 * text terms are joined for the nodes. Then buildHierarchy builds a HierarchyNode tree that
 * addHierarchy walks. The shared `context` carries a CollectingOrderedEntitiesListener during
 * building, and the listener later supplies each node's ordered flag. Subclasses may override tree
 * building and the onHierarchyBuilt hook.
 */
package jetbrains.charisma.persistent.issue

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.keyword.predefinedFieldDescription
import jetbrains.charisma.keyword.predefinedFieldSummary
import jetbrains.charisma.main.isNotEmpty
import jetbrains.charisma.parser.search.ParseErrorException
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.persistent.parser
import jetbrains.charisma.persistent.issue.highlight.IssueFieldsDecorator
import jetbrains.charisma.persistent.sortOrder.IssueTagOrderedIssuesProvider
import jetbrains.charisma.persistent.sortOrder.OrderedIssuesProvider
import jetbrains.charisma.persistent.sortOrder.ProjectOrderedIssuesProvider
import jetbrains.charisma.persistent.sortOrder.SavedQueryOrderedIssuesProvider
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.context.Context
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdSavedQuery

open class IssueTreeLoader(@get:JsonIgnore val folder: XdIssueFolder,
                           @get:JsonIgnore val flatten: Boolean = false,
                           @get:JsonIgnore val unresolvedOnly: Boolean) {

    /**
     * Only reached through `context`, which is passed into buildHierarchy, so its isOrdered and
     * isChildOrdered answers come from entities seen while building hierarchies.
     */
    private val orderedEntitiesListener = CollectingOrderedEntitiesListener()

    val context = Context(orderedEntitiesListener)

    /**
     * A null or blank query falls back to the folder's own ordering with no sub-query. topRoot and
     * skipRoot are passed straight to buildHierarchy. It throws ParseErrorException if the
     * provider's query reports parse errors.
     */
    open fun getIssuesTree(query: String? = null, topRoot: Int?, skipRoot: Int): Iterable<IssueNode> {
        val orderProvider = getOrderProvider(folder, query, unresolvedOnly)
        // Parsing uses a fresh Context, kept apart from the listener-backed `context` used for
        // building.
        val parsingContext = Context()
        val parseResult = parser.parse(emptyList(), orderProvider.getQuery(), parsingContext)
        // A null error list counts as no errors.
        val parseErrors = parseResult.getParseErrors(parsingContext, xdLoggedInUser)?.toList() ?: emptyList()
        if (parseErrors.isNotEmpty()) {
            throw ParseErrorException(parseErrors, parsingContext, "query", localizer.localizedMsg("Issue.cant_parse_search_query"))
        }
        // The joined summary and description terms are computed once and handed unchanged to every
        // node in the result.
        val summaryText = IssueFieldsDecorator.joinToQuery(parseResult.getTextSearch(predefinedFieldSummary).toList().toTypedArray())
        val descriptionText = IssueFieldsDecorator.joinToQuery(parseResult.getTextSearch(predefinedFieldDescription).toList().toTypedArray())
        val tree = buildHierarchy(orderProvider, xdLoggedInUser, context, topRoot, skipRoot)
        val result = arrayListOf<IssueNode>()
        for (it in tree.nodes) {
            // Root nodes get a null parent and use isOrdered, while children added by addHierarchy
            // use isChildOrdered.
            result.add(IssueNode(it.member, null, it.matches, orderedEntitiesListener.isOrdered(it.member), summaryText, descriptionText))
            addHierarchy(result, it, summaryText, descriptionText)
        }
        onHierarchyBuilt(result, tree.iterable)
        return result
    }

    /**
     * Gives the given issue plus all its descendants in the same depth-first order, or an empty
     * list if the issue is not in the built tree's index. Unlike getIssuesTree, it uses no
     * sub-query and does not check for parse errors.
     */
    fun getSubTree(issue: Issue): Iterable<IssueNode> {
        val provider = getOrderProvider(folder, null, unresolvedOnly)
        val parseResult = parser.parse(emptyList(), provider.getQuery(), Context())
        val summaryText = IssueFieldsDecorator.joinToQuery(parseResult.getTextSearch(predefinedFieldSummary).toList().toTypedArray())
        val descriptionText = IssueFieldsDecorator.joinToQuery(parseResult.getTextSearch(predefinedFieldDescription).toList().toTypedArray())
        // No topRoot limit and skipRoot 0, so the whole tree is built and then searched by
        // entityLocalId.
        val tree = buildHierarchy(provider, xdLoggedInUser, context, null, 0)
        // The `return` inside `let` exits getSubTree itself, so the `?: listOf()` is reached only
        // when the index lookup yields null.
        return tree.index[issue.entityLocalId]?.let { node ->
            val result = arrayListOf(IssueNode(node.member, null, node.matches, orderedEntitiesListener.isOrdered(node.member), summaryText, descriptionText))
            addHierarchy(result, node, summaryText, descriptionText)
            onHierarchyBuilt(result, tree.iterable)
            return result
        } ?: listOf()
    }

    /**
     * Delegates to HierarchyNode.buildHierarchy, adding the constructor's flatten flag.
     */
    open fun buildHierarchy(provider: OrderedIssuesProvider<*>, user: XdUser, context: Context, topRoot: Int?, skipRoot: Int): HierarchyResult {
        return HierarchyNode.buildHierarchy(provider, user, context, flatten, topRoot, skipRoot)
    }

    // Hook for subclasses; does nothing by default
    open fun onHierarchyBuilt(result: ArrayList<IssueNode>, iterable: Iterable<Entity>) {}

    /**
     * Pre-order recursion: each child is appended with `parent.member` as its parent, and then its
     * own subtree follows, so recursion depth equals tree depth. A node whose children is null
     * adds nothing.
     */
    private fun addHierarchy(list: MutableList<IssueNode>, parent: HierarchyNode, summarySearch: String, descriptionSearch: String) {
        parent.children?.forEach {
            list.add(IssueNode(it.member, parent.member, it.matches, orderedEntitiesListener.isChildOrdered(it.member), summarySearch, descriptionSearch))
            addHierarchy(list, it, summarySearch, descriptionSearch)
        }
    }

    companion object {
        /**
         * Example: the query "for me" on an XdProject gives
         * ProjectWithSubQueryOrderedIssuesProvider, while "  " or null gives
         * ProjectOrderedIssuesProvider. Any folder that is not a saved query, tag or project
         * throws IllegalArgumentException in both branches.
         */
        fun getOrderProvider(issueFolder: XdIssueFolder, query: String?, unresolvedOnly: Boolean): OrderedIssuesProvider<*> {
            return if (query != null && query.isNotBlank()) {
                when (issueFolder) {
                    is XdSavedQuery -> SavedQueryWithSubQueryOrderedIssuesProvider(query, issueFolder, unresolvedOnly)
                    is XdIssueTag -> IssueTagWithSubQueryOrderedIssuesProvider(query, issueFolder, unresolvedOnly)
                    is XdProject -> ProjectWithSubQueryOrderedIssuesProvider(query, issueFolder, unresolvedOnly)
                    else -> throw IllegalArgumentException("Unknown issue folder")
                }
            } else {
                when (issueFolder) {
                    is XdSavedQuery -> SavedQueryOrderedIssuesProvider(issueFolder, unresolvedOnly)
                    is XdIssueTag -> IssueTagOrderedIssuesProvider(issueFolder, unresolvedOnly)
                    is XdProject -> ProjectOrderedIssuesProvider(issueFolder, unresolvedOnly)
                    else -> throw IllegalArgumentException("Unknown issue folder")
                }
            }
        }
    }
}
