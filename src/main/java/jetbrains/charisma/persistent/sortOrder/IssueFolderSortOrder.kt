/*
 * Exposes the manual ordering of issues in an issue folder as a REST resource, and applies
 * reorder, reset and per-issue reset requests to that order. The issues property lists the
 * folder's filtered issues in pages. While it does so, a callback counts the ordered entities, and
 * sortedElementsCount reports that count. A move arrives through updateFrom, which switches on
 * hierarchy mode when a parent is supplied. doMove then either places the issue among that
 * parent's subtasks or moves it at top level through the provider that subclasses return from
 * getOrderedIssuesProvider.
 */
package jetbrains.charisma.persistent.sortOrder

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import javax.ws.rs.BadRequestException
import javax.ws.rs.DELETE
import javax.ws.rs.ForbiddenException
import javax.ws.rs.Produces
import javax.ws.rs.core.Response
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.asIssue
import jetbrains.charisma.persistent.issueLinkTypeAux
import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.charisma.persistent.reportedIssuesChildFilter
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.EntityId
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.EntityRemover
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.delegate.IterableValueWithSubResources
import jetbrains.gap.resource.components.impl.delegate.ReadOnlyEntityWithSubResources
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.parser.OrderedEntitiesListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.moveLinkedIssue
import jetbrains.youtrack.persistent.resetLinkedIssueOrder
import jetbrains.youtrack.persistent.resetOrder
import kotlinx.dnq.toXd
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.firstOrNull
import kotlin.reflect.KProperty1
import webr.framework.controller.BaseApplication

/**
 * Listing issues first makes Jackson write it before the other properties, so the callback count
 * it gathers can already be set when sortedElementsCount is read.
 */
@JsonPropertyOrder("issues")
abstract class IssueFolderSortOrder(
        protected val folder: IssueFolder? = null,
        @field:JsonIgnore protected val subQuery: String? = null,
        protected val unresolvedOnly: Boolean = false
) : EntityInDatabaseOrder<Issue, XdIssue>() {

    /**
     * Filled only by the getFiltered callback inside issues, and null until that callback has
     * fired at least once.
     */
    @JsonIgnore
    internal var numberOfOrderedFromCallback: Int? = null

    private var _parent: Issue? = null
    /**
     * Turned on by updateFrom only when a parent is supplied. It changes how doMove picks the
     * leading issue and whether it links or unlinks subtasks.
     */
    private var useHierarchy = false

    /**
     * Takes the callback count first, then the folder's stored numberOfOrdered, and 0 when there
     * is no folder.
     */
    override val sortedElementsCount by integer {
        numberOfOrderedFromCallback
                ?: key?.numberOfOrdered
                ?: 0
    }

    val issues by readOnlyDelegate {
        // Paging over the ordered issues: skip=20 with top=10 returns the 21st to 30th.
        // Non-numeric values count as absent.
        val skip = gapRequest?.getParameter("\$skipOrderedIssues")?.toIntOrNull() ?: 0
        // A missing or non-numeric top means no limit.
        val top = gapRequest?.getParameter("\$topOrderedIssues")?.toIntOrNull()


        // The folder is the only parent folder passed, and none is passed when folder is null. The
        // query comes from the request and is empty when absent.
        val result = Issue.getFiltered(
                parentFolders = listOfNotNull(folder?.xdEntity),
                query = gapRequest?.getParameter("query") ?: "",
                subQuery = true,
                unresolvedOnly = unresolvedOnly,
                addOrderedElementsCallback = object : OrderedEntitiesListener {
                    override fun onEntityOrdered(entityId: EntityId) {
                        // Counts one per ordered top-level entity. Ordered child entities are not
                        // counted.
                        numberOfOrderedFromCallback = (numberOfOrderedFromCallback ?: 0) + 1
                    }

                    override fun onChildEntityOrdered(entityId: EntityId) {}
                }
        ).asSequence().run {
            if (skip == 0) {
                this
            } else {
                drop(skip)
            }
        }.run {
            if (top == null) this else take(top)
        }.map {
            it.asIssue
        }.asIterable()

        result
    }.resource(
            object : ReadOnlyResourceFactory<IssueFolderSortOrder, Iterable<Issue>> {
                // Wraps each listed issue so that it can be taken out of the custom order through
                // a set to null or an HTTP DELETE.
                override fun getSubResourceForEntity(parent: IssueFolderSortOrder, property: KProperty1<IssueFolderSortOrder, Iterable<Issue>>, filter: ((IssueFolderSortOrder, Any?) -> Boolean)?): Any =
                        object : IterableValueWithSubResources<IssueFolderSortOrder, Issue>(parent, property, filter) {
                            override fun getElementResource(element: Issue): Any =
                                    object : ReadOnlyEntityWithSubResources<Issue>(element), DelegateBasedSubResourceGetter<Issue>, EntityRemover<Issue> {
                                        // A missing folder, or one without an xdEntity, counts as
                                        // forbidden, just like a folder without UPDATE access.
                                        override fun assertDeleteAccess() {
                                            val isForbidden = parent.folder?.xdEntity?.run {
                                                !isAccessible(Operation.UPDATE)
                                            } ?: true

                                            if (isForbidden) {
                                                throw ForbiddenException()
                                            }
                                        }

                                        // Only null is accepted, meaning "drop this issue from the
                                        // custom order"; any other value throws. Folders without a
                                        // customOrder stay as they are. When hierarchy=true and
                                        // the issue has a parent, it is reset within that parent's
                                        // subtask order. Otherwise its position is reset through
                                        // the folder-wide provider, with no subquery.
                                        override fun doSet(value: Issue?): Issue {
                                            when (value) {
                                                null -> {
                                                    parent.folder?.let {
                                                        val folder = it.xdEntity
                                                        if (folder != null && folder.customOrder != null) {
                                                            val orderedIssue = element.xdEntity
                                                            val orderedIssueParent = orderedIssue.parent
                                                            if (orderedIssueParent != null && BaseApplication.getRequest().getParameter("hierarchy") == "true") {
                                                                orderedIssueParent.resetLinkedIssueOrder(folder, orderedIssue)
                                                            } else {
                                                                parent.getOrderedIssuesProvider(folder, null).resetIssuePosition(element.entity)
                                                            }
                                                        }
                                                    }
                                                }
                                                else -> throw IllegalArgumentException()
                                            }
                                            return element
                                        }

                                        @DELETE
                                        @Produces(value = ["application/json"])
                                        override fun delete(): Response {
                                            return super<EntityRemover>.delete()
                                        }
                                    }
                        }
            }
    ).filter(reportedIssuesChildFilter())

    /**
     * Null when there is no folder, which makes the count fall back to 0.
     */
    override val key: XdIssueFolder?
        get() = folder?.entity?.toXd()

    override val moved: Issue?
        get() = super.moved

    override val leading: Issue?
        get() = super.leading

    val parent: Issue?
        get() = _parent

    /**
     * With no folder, neither reading nor updating is allowed.
     */
    override fun canAccess(): Boolean {
        return folder?.canAccess() ?: false
    }

    override fun canUpdate(): Boolean {
        return folder?.canUpdate() ?: false
    }

    /**
     * Requires a folder, because the !! throws without one. The folder's stored order is cleared
     * only after the UPDATE check passes.
     */
    override fun resetOrder() {
        if (!folder!!.xdEntity.isAccessible(Operation.UPDATE)) {
            throw ForbiddenException()
        }
        key?.resetOrder()
    }

    override fun updateFrom(that: Entity) {
        // Checks provides rather than testing parent for null, so a request that supplies parent
        // turns on hierarchy mode even when the parent it gives is empty.
        if (that.provides(IssueFolderSortOrder::parent)) {
            useHierarchy = true
            _parent = (that as IssueFolderSortOrder).parent?.findSecured()
        }
        // The parent state is set before delegating, so anything the superclass triggers already
        // sees it.
        super.updateFrom(that)
    }

    /**
     * Requires UPDATE access on the folder, and throws Forbidden without it.
     */
    override fun doMove(leading: XdIssue?, moved: XdIssue) {
        if (folder!!.xdEntity.isAccessible(Operation.UPDATE)) {

            val issueLinkType = issueLinkTypeAux.subtask!!

            val parent = parent?.xdEntity
            val leadingIssue = getActualLeadingIssue(leading, parent, issueLinkType)

            if (parent != null) {
                // Makes moved a subtask of parent if it is not linked to it yet, so
                // moveLinkedIssue can place it among parent's subtasks.
                if (!issueLinkType.getLinkedIssues(moved, false).contains(parent)) {
                    issueLinkType.link(parent, moved)
                }
                parent.moveLinkedIssue(folder.xdEntity, moved, leadingIssue)
            } else {

                // In hierarchy mode the provider gets the subtask link direction; otherwise it
                // gets no link.
                val link = if (useHierarchy) {
                    DirectedLink(issueLinkType, false)
                } else {
                    null
                }

                val oldLinkEntity = issueLinkType.getLinkedIssues(moved, false).firstOrNull()

                // A top-level move in hierarchy mode detaches moved from its current parent. Only
                // the first linked issue found is unlinked.
                if (useHierarchy && oldLinkEntity != null) {
                    issueLinkType.unlink(oldLinkEntity as XdIssue, moved)
                }

                // The subquery is used only while the folder has no ordered elements (a count of 0
                // or less). Once an order exists, null is passed.
                val provider = getOrderedIssuesProvider(
                        folder.xdEntity,
                        subQuery.takeIf { folder.sortOrder.sortedElementsCount <= 0 })

                val moveResult = provider.moveIssue(moved, leadingIssue, xdLoggedInUser, link)
                checkMoveResult(moveResult, leadingIssue, moved)
            }
        } else {
            throw ForbiddenException()
        }
    }

    /**
     * Does nothing by default, so subclasses can inspect the reorder result.
     */
    protected open fun checkMoveResult(moveResult: ReorderIterator, leading: XdIssue?, moved: XdIssue) {}

    /**
     * Maps the requested leading issue to the sibling at moved's target level. Example: C's parent
     * is B and B's parent is A, with leading C. With no parent this gives A. With parent A it
     * gives B. A leading equal to parent gives null, which means first position.
     */
    private fun getActualLeadingIssue(leading: XdIssue?, parent: XdIssue?, issueLinkType: XdIssueLinkPrototype): XdIssue? {
        return when {
            !useHierarchy -> {
                leading
            }
            leading == null || leading == parent -> {
                null
            }
            else -> {
                var result: XdIssue = leading
                if (parent == null) {
                    // climb up to the top-level ancestor
                    do {
                        // Stops at the first issue without a parent, and that issue is the
                        // top-level ancestor.
                        val higherLevelIssue: XdIssue? = result?.parent

                        if (higherLevelIssue != null) {
                            result = higherLevelIssue
                        }

                    } while (higherLevelIssue != null)
                } else {
                    // Climbs until it reaches the ancestor directly linked to parent. Reaching the
                    // top without finding one rejects the request.
                    while (!(issueLinkType.getLinkedIssues(result, false).contains(parent))) {
                        result = result?.parent ?: throw BadRequestException()
                    }
                }
                result
            }
        }
    }

    /**
     * Looks the posted issue up again as a stored entity before it is used.
     */
    override fun findMoved(entity: Issue): Issue {
        return entity.find()
    }

    override fun findLeading(entity: Issue?): Issue? {
        return entity?.find()
    }

    /**
     * Requires moved to be set, and throws otherwise.
     */
    override fun unwrapMoved(): XdIssue {
        return moved!!.xdEntity
    }

    override fun unwrapLeading(): XdIssue? {
        return leading?.xdEntity

    }

    /**
     * Subclasses decide how issues are ordered for a folder and an optional subquery.
     */
    abstract fun getOrderedIssuesProvider(entity: XdIssueFolder, subQuery: String?): OrderedIssuesProvider<*>
}
