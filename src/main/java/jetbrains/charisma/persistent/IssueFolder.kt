/*
 * Exposes an issue folder entity as a REST resource backed by an XdIssueFolder, while subclasses
 * supply its issues, sort order, query and identifiers. Several values are read from request
 * parameters through gapRequest: "query" feeds the sort-order sub-query and the issue tree,
 * "unresolvedOnly" filters trees, and "subTree" narrows the tree to one root issue. Every update
 * goes through updateFrom, which runs the base update and the per-user pinned flag, then the name
 * and subclass settings only when canUpdateSettings allows. Pinned state is kept per logged-in
 * user and reads as false without one.
 */
package jetbrains.charisma.persistent

import com.fasterxml.jackson.annotation.JsonIgnore
import javax.ws.rs.ForbiddenException
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.findSecuredByIdOrNull
import jetbrains.charisma.persistent.issue.IssueNode
import jetbrains.charisma.persistent.issue.IssueTreeLoader
import jetbrains.charisma.persistent.sortOrder.EntityInDatabaseOrder
import jetbrains.charisma.persistent.sortOrder.IssuesOrderResourceFactory
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.persistent.isAccessible
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1
import kotlinx.dnq.toXd

@RestPublic
abstract class IssueFolder : DatabaseEntity() {
    override val xdEntity: XdIssueFolder by entityDelegate<XdIssueFolder>()

    var name: String? by string()

    @RestInternal
    open val sortOrder: EntityInDatabaseOrder<Issue, XdIssue> by editableDelegate<IssueFolder, EntityInDatabaseOrder<Issue, XdIssue>> {
        // The subclass builds the order, and subQuery hands it the request's "query" parameter, so
        // the same folder can yield different orders per request.
        getOrder(this, subQuery)
    }.resource(IssuesOrderResourceFactory(Issue::class))

    override fun canDelete(): Boolean = xdEntity.isAccessible(Operation.DELETE, xdLoggedInUser)

    @RestInternal
    val issueTree by readOnlyDelegate<IssueFolder, Iterable<IssueNode>> {
        // A new loader is built on each read, so the unresolvedOnly and "query" parameters of the
        // current request decide the tree.
        val loader = IssueTreeLoader(xdEntity, false, unresolvedOnly)
        loader.getIssuesTree(gapRequest?.getParameter("query"), null, 0)
    }.resource(object : ReadOnlyResourceFactory<IssueFolder, Iterable<IssueNode>> {
        override fun getSubResourceForEntity(parent: IssueFolder, property: KProperty1<IssueFolder, Iterable<IssueNode>>, filter: ((IssueFolder, Any?) -> Boolean)?): Any =
                object : ReadOnlySequenceWithSubResources<IssueFolder, IssueNode>(parent, property, filter) {
                    override fun getAll(): Sequence<IssueNode> {
                        // When a "subTree" parameter is present, its value is looked up as an
                        // issue id; if the lookup returns null, the result is an empty sequence
                        // rather than the full tree.
                        gapRequest?.getParameter("subTree")?.let { rootIssueShortName ->
                            val rootIssue = findSecuredByIdOrNull(Issue::class.java, rootIssueShortName)
                            return rootIssue?.let {
                                IssueTreeLoader(parent.xdEntity, false, unresolvedOnly).getSubTree(rootIssue).asSequence()
                            } ?: emptySequence()
                        }
                        // Without a "subTree" parameter, the base class's default sequence is
                        // returned.
                        return super.getAll()
                    }
                }
    })

    protected abstract fun getOrder(folder: IssueFolder, subQuery: String?): EntityInDatabaseOrder<Issue, XdIssue>

    abstract val issues: Iterable<Issue>

    // pin state is stored per logged-in user
    @RestInternal
    open var pinned by delegate<Boolean> {
        object : PropertyDelegate<IssueFolder, Boolean>() {
            override fun getValue(thisRef: IssueFolder, property: KProperty<*>): Boolean =
                    loggedInUserOrNull?.let { xdEntity.isPinned(it.toXd<XdUser>()) } ?: false

            override fun setValue(thisRef: IssueFolder, property: KProperty<*>, value: Boolean) {
                // With no logged-in user the write is dropped without an error.
                loggedInUserOrNull?.let { xdEntity.setPinned(it.toXd<XdUser>(), value) }
            }
        }
    }

    val subQuery: String?
        @JsonIgnore
        get() = gapRequest?.getParameter("query")

    /**
     * Only a value equal to "true", ignoring case, gives true; any other value or a missing
     * parameter gives false.
     */
    private val unresolvedOnly: Boolean
        get() = gapRequest?.getParameter("unresolvedOnly")?.toBoolean() ?: false

    @RestInternal
    abstract val fqFolderId: String

    @RestInternal
    abstract val query: String?

    @RestInternal
    abstract val issuesUrl: String

    @RestInternal
    open val folderId by readOnlyDelegate<IssueFolder, String> { "${name}-${entity.id.localId}" }

    override fun canAccess(): Boolean = xdEntity.isAccessible(Operation.READ)

    /**
     * Any user who passes canAccess passes here too, so the name and subclass settings are still
     * gated separately by canUpdateSettings in updateFrom.
     */
    override fun canUpdate(): Boolean = canAccess() || xdEntity.isAccessible(Operation.UPDATE, xdLoggedInUser)

    protected open fun canUpdateSettings(): Boolean = xdEntity.isAccessible(Operation.UPDATE)

    /**
     * Declared final so the order of steps is fixed: the base update first, then the pin, then the
     * settings; subclasses extend it through updateFromLimited and doUpdateFrom.
     */
    final override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        updateFromLimited(that)
        if (canUpdateSettings()) {
            doUpdateFrom(that)
        }
    }

    /**
     * Returns true only when the incoming entity carried a pinned value and it was applied.
     */
    open fun updateFromLimited(that: Entity): Boolean {
        if (that.provides(IssueFolder::pinned)) {
            if (xdLoggedInUser.isGuest) {
                // Throwing here aborts updateFrom after super.updateFrom has already run but
                // before any settings are applied.
                throw ForbiddenException()
            }
            apply(this, that, IssueFolder::pinned)
            return true
        }
        return false
    }

    protected open fun doUpdateFrom(that: Entity) {
        // In the base class the name is the only setting; subclasses override this to apply more.
        apply(this, that, IssueFolder::name)
    }
}
