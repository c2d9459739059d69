package jetbrains.youtrack.core.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery

/**
 * Narrows issues and comments to those a user may read.
 */
interface Permissions {
    /**
     * The issues the user may read, without drafts and deleted issues.
     */
    fun apply(user: XdUser, issues: XdQuery<XdIssue>): XdQuery<XdIssue>

    /**
     * The issues the user may read in the given projects, without drafts and deleted issues.
     */
    fun apply(user: XdUser, issues: XdQuery<XdIssue>, permittedProjects: Collection<XdProject>): XdQuery<XdIssue>

    /**
     * The issues the user may read, drafts and deleted issues kept.
     */
    fun applyPreserveDraftsAndDeleted(user: XdUser, issues: XdQuery<XdIssue>): XdQuery<XdIssue>

    fun excludeDraftsAndDeleted(issues: XdQuery<XdIssue>): XdQuery<XdIssue>

    /**
     * The comments the user may read, given whether the user may read comments and hidden content
     * at all.
     */
    fun apply(user: XdUser, canReadComments: Boolean, canReadHiddenStuff: Boolean, comments: Iterable<Entity>): Iterable<Entity>
}
