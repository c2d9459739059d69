/*
 * Exposes the logged-in user's issue drafts as a REST collection that PUT can replace as a whole.
 * Creation checks CREATE_ISSUE when a project is given, obtains a fresh draft from DraftsProvider,
 * flushes it, and then copies the submitted fields into it. If that copy fails, the changes are
 * reverted and the error is only logged at trace level, so the draft is still returned. Lookup by
 * id rejects drafts that are missing, deleted or owned by another user. Listing and replacement
 * both read the current drafts through getAll.
 */
package jetbrains.charisma.persistent.issue

import javax.ws.rs.ClientErrorException
import javax.ws.rs.PUT
import javax.ws.rs.Path
import javax.ws.rs.core.Response

import jetbrains.charisma.persistence.user.draft.DraftsProvider
import jetbrains.charisma.persistent.GapContext
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.draftFilter
import jetbrains.charisma.persistent.asIssue
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.components.SequenceReplacer
import jetbrains.gap.resource.pojo.POJO
import jetbrains.gap.resource.pojo.adapt
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.legacy.revert
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.resources.BulkUpdateIgnore
import jetbrains.youtrack.gaprest.transientEntityStore

import kotlinx.dnq.query.asSequence

import mu.KLogging

@Path("admin/users/me/drafts")
@BulkUpdateIgnore
open class IssuesDraftResource : IssuesResource(draftFilter), SequenceReplacer<DatabaseEntity> {
    override fun doCreate(entity: DatabaseEntity): DatabaseEntity {
        // The incoming entity is assumed to be a POJO; it is adapted to Issue to read the project
        // and fields.
        val issue = (entity as POJO).adapt(baseType.java) as Issue

        val project = issue.project?.let { Project.find(it) }
        val user = xdLoggedInUser
        // Drafts without a project skip the permission check.
        if (project != null && !user.hasPermissionInProject(Permission.CREATE_ISSUE, project.xdEntity)) {
            throw forbidden(project)
        }

        val draft = DraftsProvider(xdLoggedInUser).getNewDraft(project?.xdEntity)
        // The new draft is flushed before it is registered in GapContext and filled.
        flush()
        val newDraft = draft.entity.asIssue
        try {
            GapContext.value.setNewDraft(newDraft.entity as Entity)
            newDraft.summary = ""
            newDraft.updateFrom(issue)
            flush()
        } catch (ignore: Throwable) {
            revert()
            logger.trace { "Can't update draft: ${ignore.message}" }
        }

        return newDraft
    }

    override fun getElementById(id: String): Any {
        val issue = Issue.issueFromEntityIdOrNull(transientEntityStore, id)
        if (issue == null || issue.draftOwner != xdLoggedInUser || issue.deleted) {
            // Under the unmodified-since condition the miss is reported as PRECONDITION_FAILED;
            // otherwise as not found.
            ifHasUnmodifiedSince {
                throw ClientErrorException(Response.Status.PRECONDITION_FAILED)
            }
            throw elementNotFound(id)
        }
        return getElementResource(issue.entity.asIssue)
    }

    override fun getElementResource(element: DatabaseEntity): Any = IssueDraftElementResource(element, this)

    override fun getAll() : Sequence<Issue> = DraftsProvider(xdLoggedInUser).orderedDrafts.asSequence().map { it.entity.asIssue }

    override fun assertReplaceAccess() = assertAccess()

    // Entries with an id update the matching drafts, the others become new drafts; drafts not listed are deleted.
    override fun doSet(newValue: List<DatabaseEntity>) : Sequence<DatabaseEntity>  {
        // Drafts are keyed by id in a mutable map so that matched ones can be removed, leaving
        // only drafts to delete. Example: current A, B, C; input [A with id, one without id]
        // updates A, creates one draft, and deletes B and C.
        val currentDrafts = getAll().associateBy { it.id }.toMutableMap()
        newValue.forEach {
            if (it.provides(Issue::id)) {
                // An id that matches no current draft is skipped silently.
                currentDrafts[it.id]?.updateFrom(it)
                currentDrafts.remove(it.id)
            } else {
                doCreate(it)
            }
        }
        currentDrafts.values.forEach{ it.delete()}
        // The result is reread, so it includes drafts created in this call.
        return getAll()
    }

    @PUT
    override fun put(newValue: List<jetbrains.gap.resource.Entity>?): List<jetbrains.gap.resource.Entity> = super<SequenceReplacer>.put(newValue)

    companion object : KLogging()
}
