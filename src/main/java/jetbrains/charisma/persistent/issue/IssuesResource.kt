/*
 * Serves the issues REST collection: listing, single lookup, creation and deletion of issues. Each
 * request method reads its query parameters from the injected UriInfo. Listing resolves an
 * optional set of issue folders and hands them, with the query and boolean flags, to
 * Issue.getFiltered. Creation either reports a draft owned by the logged-in user or goes through
 * the companion create. That method switches the server principal to the reporter only while the
 * issue is constructed and while it is flushed.
 */
package jetbrains.charisma.persistent.issue

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import javax.ws.rs.ClientErrorException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.Path
import javax.ws.rs.core.Context
import javax.ws.rs.core.Response
import javax.ws.rs.core.UriInfo
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.main.getEntityById
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.GapContext
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.asIssue
import jetbrains.charisma.persistent.draft.DraftFlushException
import jetbrains.charisma.persistent.globalSettings.SystemSettings
import jetbrains.charisma.persistent.issueFolders.IssuesFoldersResource
import jetbrains.charisma.persistent.issueFolders.WatchFolder
import jetbrains.charisma.persistent.reportedIssuesRootFilter
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.plugin.PluggableResource
import jetbrains.charisma.service.DraftService
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.get
import jetbrains.gap.resource.pojo.adapt
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.mapping.SimpleTypeMapping
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import jetbrains.youtrack.gaprest.exception.LocalizedNotFoundException
import jetbrains.youtrack.gaprest.exception.fieldRequiredError
import jetbrains.youtrack.gaprest.exception.require
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.persistent.IssueFolders
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.watchfolder.findByLegacyId
import kotlinx.dnq.toXd
import org.springframework.beans.factory.annotation.Autowired

/**
 * The filter defaults to reportedIssuesRootFilter; passing null makes filterAll bypass the
 * superclass and return getAll directly.
 */
@Path("issues")
@RestPublic
open class IssuesResource(filter: ((DatabaseEntity) -> Boolean)? = reportedIssuesRootFilter) : PluggableResource<Issue>(gapStoreProvider, SimpleTypeMapping(XdIssue, Issue::class.java), filter) {
    /**
     * Injected per request by JAX-RS and read by getAll, getElementById and doCreate, so those
     * must only run inside a request.
     */
    @Context
    private lateinit var args: UriInfo

    @Autowired
    lateinit var draftService: DraftService

    /**
     * Read from the system settings entity on every access rather than cached; open so subclasses
     * can supply another limit.
     */
    open val defaultTopValue: Int
        get() = XodusDatabase.wrap(SystemSettings::class.java, xdApplicationMetaData.entity).maxExportItems

    /**
     * Looked up in the ServiceLocator on each access.
     */
    val foldersResource: IssuesFoldersResource
        get() = ServiceLocator.getBean("issuesFoldersResource") as IssuesFoldersResource

    /**
     * When no "folder" parameter is given, only the first of projectId, folderId and tagId that is
     * present is used. With ?projectId=A&tagId=B the tag is ignored. An id that resolves to
     * nothing leaves issueFolders null.
     */
    override fun getAll(): Sequence<DatabaseEntity> {
        // explicit "folder" ids win; otherwise a single project, saved query or tag may be given
        val issueFolders = args.queryParameters["folder"]?.map { folder -> foldersResource.getEntityById(folder).xdEntity }
                ?: (when {
                    args.get("projectId") != null -> args.get("projectId")?.let { id -> IssueFolders.findReadableProject(id)?.let { project -> XodusDatabase.wrap(Project::class.java, project.entity) } }
                    args.get("folderId") != null -> args.get("folderId")?.let { id -> XdSavedQuery.findByLegacyId(id)?.let { sq -> WatchFolder.wrap(sq) } }
                    args.get("tagId") != null -> args.get("tagId")?.let { id -> XdIssueTag.findByLegacyId(id)?.let { tag -> WatchFolder.wrap(tag) } }
                    else -> null
                } as IssueFolder?)?.let { folder -> listOfNotNull(folder.xdEntity) }
        // toBoolean is true only for "true" in any letter case, so "1", "yes" or an absent
        // parameter all give false.
        val unresolvedOnly = args.get("unresolvedOnly")?.toBoolean() ?: false
        val withTimeTrackingOnly = args.get("withTimeTrackingOnly")?.toBoolean() ?: false
        return Issue.getFiltered(issueFolders, args.get("query"), true,
                unresolvedOnly = unresolvedOnly,
                withTimeTrackingOnly = withTimeTrackingOnly).asSequence().map(Entity::asIssue)
    }

    /**
     * With no filter, the query argument is not used; getAll reads its own "query" parameter from
     * the URI instead.
     */
    override fun filterAll(query: String?): Sequence<DatabaseEntity> {
        if (filter == null) return getAll()
        return super.filterAll(query)
    }

    /**
     * An unknown id becomes the resource's not-found error rather than a null.
     */
    private fun issueFromId(id: String) = Issue.issueFromIdOrNull(transientEntityStore, id) ?: throw elementNotFound(id)

    /**
     * Without a query the issue is fetched directly, and an unreadable issue is reported as not
     * found rather than forbidden. With a query, the id must match an issue in the filtered
     * result, so an issue outside the query is also not found.
     */
    override fun getElementById(id: String): Any {
        val query = args.get("query")
        val issue = if (query.isNullOrEmpty()) {
            issueFromId(id).apply {
                if (!isAccessible(Operation.READ)) throw elementNotFound(id)
            }
        } else {
            Issue.getFiltered(null, query, true, unresolvedOnly = false, withTimeTrackingOnly = false)
                    .firstOrNull { e -> e.toIdString() == id }?.toXd<XdIssue>() ?: throw elementNotFound(id)
        }
        return getElementResource(XodusDatabase.wrap(Issue::class.java, issue.entity))
    }

    /**
     * A draftId switches creation to reporting that draft; the posted entity is then ignored.
     */
    override fun doCreate(entity: DatabaseEntity): DatabaseEntity {
        val draftId = args.get("draftId")
        if (draftId != null) {
            val draft = Issue.issueFromEntityIdOrNull(transientEntityStore, draftId)
            // A draft owned by another user is treated the same as a missing one.
            if (draft != null && draft.draftOwner == xdLoggedInUser) {
                val report = try {
                    draftService.reportDraft(draft)
                } catch (e: DraftFlushException) {
                    // The wrapped exception is rethrown in place of the DraftFlushException, so
                    // the client sees the underlying error.
                    throw e.exception
                }
                return XodusDatabase.wrap(Issue::class.java, report.entity)
            }
            // If ifHasUnmodifiedSince runs its block, the request fails with 412
            // PRECONDITION_FAILED; otherwise a missing draft gives a localized not-found error.
            ifHasUnmodifiedSince { throw ClientErrorException(Response.Status.PRECONDITION_FAILED) }
            throw LocalizedNotFoundException("Issue.no_draft_with_id", draftId)
        } else {
            // The project field must be present in the request; an unresolvable project reference
            // then fails with a field-required error.
            require(entity, Issue::project)
            val issue = entity.adapt(baseType.java)
            return create(issue, issue.project?.find<Project>()
                    ?: throw LocalizedFieldException("project", Issue::class.java, fieldRequiredError(Issue::class.java, "project"), "IssueDraftResource.project_is_required"))
        }
    }

    override fun doDelete(entity: DatabaseEntity) {
        (entity as Issue).xdEntity.markDeleted()
    }

    /**
     * Checks the global CREATE_ISSUE permission, not a per-project one.
     */
    open fun assertUpdateAccess() {
        if (!xdLoggedInUser.hasPermission(Permission.CREATE_ISSUE)) throw ForbiddenException()
    }

    companion object {
        const val ISSUE_ID_PARAMETER = "issueId"

        protected val default: (Project) -> XdIssue = {
            XdIssue.new(
                    xdLoggedInUser, it.xdEntity
            )
        }

        /**
         * The reporter is the issue's own reporter only when that field is provided and resolves
         * to a User; otherwise it is the logged-in user.
         */
        fun create(issue: Issue, project: Project, constructor: (Project) -> XdIssue = default): Issue {
            val user = if (issue.provides(Issue::reporter)) issue.reporter?.find<User>()?.xdEntity ?: xdLoggedInUser else xdLoggedInUser
            // Creating on behalf of someone else requires UPDATE access to the project.
            if (user != xdLoggedInUser && !project.xdEntity.isAccessible(Operation.UPDATE)) throw ForbiddenException("Only project admin can create issue on behalf of another user")
            // The permission check uses the logged-in user, not the reporter.
            if (xdLoggedInUser.hasPermissionInProject(Permission.CREATE_ISSUE, project.xdEntity)) {
                // the issue is created and flushed on behalf of the reporter
                val created = try {
                    // The temporary principal covers only construction and, below, the flush; the
                    // finally blocks unset it even when the constructor or flush throws.
                    principalManager.setTemporaryServerPrincipal(user.entity)
                    constructor(project)
                } finally {
                    principalManager.unsetTemporaryServerPrincipal()
                }
                val result = created.asIssue
                // updateFrom runs between the two principal switches, under the caller's own
                // principal.
                result.updateFrom(issue)
                try {
                    principalManager.setTemporaryServerPrincipal(user.entity)
                    flush()
                    return result
                } finally {
                    principalManager.unsetTemporaryServerPrincipal()
                }
            } else throw forbidden(project)
        }

        /**
         * Does nothing when the issue is missing or not readable, so callers get no error in
         * either case.
         */
        fun setContextSingleIssueSafe(store: TransientEntityStoreImpl, id: String) {
            val issue = Issue.issueFromIdOrNull(store, id)
            if (issue != null && issue.isAccessible(Operation.READ)) GapContext.getValue().setSingleContainer(issue.entity)
        }

        /**
         * Only builds the exception; callers decide whether to throw it.
         */
        fun forbidden(project: Project): LocalizedForbiddenException {
            return LocalizedForbiddenException("IssuesResource.no_permission_to_create_issue_in_project", project.name)
        }
    }
}
