/*
 * Runs a preview issue search for a query and turns the matches into a flat list of IssueNode in
 * depth-first order, capped at 10000 entries. A CollectingOrderedEntitiesListener is handed to the
 * search and is queried per node afterwards: isOrdered for top-level nodes and isChildOrdered for
 * nested ones. The parse result supplies the summary and description text-search terms, which are
 * joined into one highlight query per field and shared by every node.
 */
package jetbrains.charisma.persistent.issue

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.keyword.predefinedFieldDescription
import jetbrains.charisma.keyword.predefinedFieldSummary
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.issue.highlight.IssueFieldsDecorator
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IParseResult
import kotlin.sequences.Sequence

class IssueQueryTreeLoader(
    @get:JsonIgnore val user: Entity,
    @get:JsonIgnore val query: String?,
    @get:JsonIgnore val flatten : Boolean = false,
    @get:JsonIgnore val unresolvedOnly: Boolean)
{
    fun getIssuesTree(topRoot: Int?, skipRoot: Int): Sequence<jetbrains.charisma.persistent.issue.IssueNode> {
        // It is created before the search because the search fills it, and it is read only after
        // the tree is built.
        val orderedEntitiesListener = CollectingOrderedEntitiesListener()

        val preview = Issue.getFilteredAndParseResult(query = query,
                                                preview = true,
                                                token = null,
                                                includeUnresolvedOnly = unresolvedOnly,
                                                includeWatchedOnly = false,
                                                orderedEntitiesListener = orderedEntitiesListener)

        val filteredIssues: Iterable<Entity> = preview.first
        val parseResult : IParseResult = preview.second

        // With `flatten`, buildFlattenedTree is used. Otherwise the first element of the pair from
        // buildLinearTree is taken and sorted in place before use.
        var hierarchyNodes = if (flatten) {
            HierarchyNode.buildFlattenedTree(filteredIssues, topRoot, skipRoot)
        } else {
            val tree = HierarchyNode.buildLinearTree(filteredIssues, topRoot, skipRoot, emptyList()).first
            tree.sort()
            tree
        }

        val result = arrayListOf<IssueNode>()
        // These are computed once and shared by all nodes. The same string object is passed to
        // each node instead of being rebuilt for every node.
        val summarySearch = IssueFieldsDecorator.joinToQuery(parseResult.getTextSearch (predefinedFieldSummary).toList().toTypedArray())
        val descriptionSearch = IssueFieldsDecorator.joinToQuery(parseResult.getTextSearch (predefinedFieldDescription).toList().toTypedArray())
        hierarchyNodes.forEach {
            // Top-level nodes get a null parent, so getParentId returns null for them.
            result.add(IssueNode(issue = it.member,
                                 parent = null,
                                 _matches = it.matches,
                                 isOrdered = orderedEntitiesListener.isOrdered(it.member),
                                 summaryHighlightQuery = summarySearch,
                                 descriptionHighlightQuery = descriptionSearch))
            // Descendants are appended directly after their node, giving pre-order. For example,
            // root A with children B (which has child C) and D yields A, B, C, D.
            addHierarchy(result, it, orderedEntitiesListener, summarySearch, descriptionSearch)
        }

        // The whole list is built before the cap. Nodes past 10000 are dropped, which can cut a
        // subtree partway.
        return result.asSequence().take(maxItems)
    }

    private fun addHierarchy(list: MutableList<IssueNode>,
                             parent: HierarchyNode,
                             orderedEntitiesListener: CollectingOrderedEntitiesListener,
                             summarySearch: String,
                             descriptionSearch: String) {
        // A null `children` adds nothing. Recursion depth equals the depth of the hierarchy.
        parent.children?.forEach { node ->
            list.add(IssueNode(issue = node.member,
                               parent = parent.member,
                               _matches = node.matches,
                               isOrdered = orderedEntitiesListener.isChildOrdered(node.member),
                               summaryHighlightQuery = summarySearch,
                               descriptionHighlightQuery = descriptionSearch))
            addHierarchy(list, node, orderedEntitiesListener, summarySearch, descriptionSearch)
        }
    }

    companion object {
        private const val maxItems = 10000
    }
}
