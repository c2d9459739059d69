/*
 * Narrows issue queries and comment lists to what a user may see, based on project permissions
 * from Security. Issue filtering turns the READ_ISSUE, CREATE_ISSUE and READ_HIDDEN_STUFF project
 * sets into EntityIdSets, where null means no project restriction. It hands those sets to
 * FilterPermissionsIterable and wraps the result back into an XdQuery. The public overloads differ
 * only in which project set is used and whether drafts and deleted issues are removed first.
 */
package jetbrains.charisma.persistence.security

import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.charisma.persistent.queries.asEntityIterable
import jetbrains.charisma.persistent.queries.asXdEntityIdSet
import jetbrains.charisma.persistent.queries.maybeEmpty
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.util.EntityIdSetFactory
import jetbrains.exodus.query.IterableDecorator
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.Permissions
import jetbrains.youtrack.core.security.Security
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.roughSize
import mu.KLogging

class PermissionsImpl(val security: Security, val queryEngine: YouTrackTransientQueryEngine) : Permissions {
    override fun apply(user: XdUser, issues: XdQuery<XdIssue>): XdQuery<XdIssue> =
        apply(user, issues, security.getProjectsUnordered(user, Permission.READ_ISSUE, false))

    /**
     * Drafts and deleted issues are removed first, and no projects are forced in or excluded.
     */
    override fun apply(user: XdUser, issues: XdQuery<XdIssue>, permittedProjects: Collection<XdProject>): XdQuery<XdIssue> =
        apply(user, excludeDraftsAndDeleted(issues), permittedProjects, emptySet(), emptySet())

    /**
     * Drafts and deleted issues stay in the query.
     */
    override fun applyPreserveDraftsAndDeleted(user: XdUser, issues: XdQuery<XdIssue>): XdQuery<XdIssue> =
        apply(user, issues, security.getProjectsUnordered(user, Permission.READ_ISSUE, false), emptySet(), emptySet())

    override fun excludeDraftsAndDeleted(issues: XdQuery<XdIssue>): XdQuery<XdIssue> =
        queryEngine.excludeDraftsAndDeleted(issues.entityIterable).asQuery(XdIssue)

    /**
     * Without comment access, only the user's own comments remain. Without hidden-stuff access,
     * comments go through the group filter. Otherwise the input is returned unchanged.
     */
    override fun apply(user: XdUser, canReadComments: Boolean, canReadHiddenStuff: Boolean, comments: Iterable<Entity>): Iterable<Entity> {
        if (!canReadComments) {
            return comments.filter { XdIssueComment.wrap(it).author == user }
        }

        return if (!canReadComments || !canReadHiddenStuff) {
            QueryOperations.query(
                "IssueComment",
                IterableDecorator(
                    FilterCommentsByPermittedGroupsIterable(
                        user.entity as TransientEntity,
                        DnqUtils.getCurrentPersistentSession() as PersistentStoreTransaction,
                        queryEngine,
                        comments.asEntityIterable
                    )
                )
            )
        } else comments
    }

    /**
     * positiveProjects let adjustSet lift a restriction, and negativeProjects are subtracted only
     * from the CREATE_ISSUE set.
     */
    fun apply(user: XdUser, issues: XdQuery<XdIssue>, permittedProjects: Collection<XdProject>, positiveProjects: Set<EntityId>, negativeProjects: Collection<XdProject>): XdQuery<XdIssue> {
        val session = DnqUtils.getCurrentTransientSession()
        // The rough count is only compared with set sizes, to detect that the user covers every
        // project.
        val allProjectsCount = XdProject.all().roughSize().toLong()

        val read = adjustSet(permittedProjects, allProjectsCount, positiveProjects)
        // The draft set is computed only when reading is restricted, so with unrestricted reading
        // it stays null.
        val draft = read?.let {
            adjustSet(security.getProjectsUnordered(user, Permission.CREATE_ISSUE, false) - negativeProjects, allProjectsCount, positiveProjects)
        }
        // Hidden access counts only in projects that are also readable.
        val hidden = adjustSet(security.getProjectsUnordered(user, Permission.READ_HIDDEN_STUFF, false) intersect permittedProjects, allProjectsCount, positiveProjects)

        // This is a reference check against the shared EMPTY_IDS instance.
        if (read === EMPTY_IDS && draft === EMPTY_IDS && hidden === EMPTY_IDS) {
            return XdIssue.emptyQuery()
        }

        // Unrestricted hidden access needs no filtering.
        if (hidden == null) {
            return issues
        }
        // projects with hidden stuff access are readable as well
        var readWithHidden = read
        // The result of add is reassigned each time, and a null read set stays null, meaning
        // unrestricted.
        hidden.forEach {
            readWithHidden = readWithHidden?.add(it)
        }

        val result = FilterPermissionsIterable(
            user.entity as TransientEntity,
            session.persistentTransaction as PersistentStoreTransaction,
            issues.entityIterable.asEntityIterable,
            queryEngine,
            readWithHidden,
            hidden,
            draft
            )
        return session.createPersistentEntityIterableWrapper(result).asQuery(XdIssue)
    }

    // null means that no restriction by project is needed
    fun adjustSet(projects: Collection<XdProject>, totalProjectsCount: Long, positiveProjects: Set<EntityId>): EntityIdSet? {
        // With 5 projects in total and 5 given, null is returned and no filter applies.
        if (projects.size == totalProjectsCount.toInt()) {
            return null
        }
        val result = projects.asXdEntityIdSet
        // An empty positiveProjects never lifts the restriction.
        val adjusted = if (positiveProjects.isNotEmpty() && positiveProjects.all(result::contains)) {
            // positiveProjects are permitted for user thus projects are totally included into result
            null
        } else {
            result
        }
        return adjusted.maybeEmpty
    }

    companion object : KLogging() {
        /**
         * This is the shared sentinel for the no-projects case, tested by reference.
         */
        val EMPTY_IDS: EntityIdSet = EntityIdSetFactory.newSet()
    }
}
