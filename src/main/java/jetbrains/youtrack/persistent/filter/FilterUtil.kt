/*
 * Builds issue and comment queries for search filters: issues with attachments, issues a user
 * commented on or whose comments they reacted to, and a read-permission filter over comment
 * queries. The per-user issue queries gather comments first, restrict them to what the logged-in
 * user may read when the user is someone else, then map them to distinct issues. The permission
 * filter unions the permitted comment sets and intersects them with the input query.
 */
package jetbrains.youtrack.persistent.filter

import jetbrains.charisma.persistence.security.FilterCommentsByPermittedGroupsIterable
import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.iterate.EntitiesOfTypeIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.LinkNotNull
import jetbrains.exodus.query.TreeKeepingEntityIterable
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.reaction.XdReaction
import jetbrains.youtrack.persistent.reactions
import jetbrains.youtrack.persistent.security.issueCommentSecurityService
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.union
import kotlinx.dnq.query.unionEach

private val queryEngine: YouTrackTransientQueryEngine
    get() = ServiceLocator.getBean("queryEngine") as YouTrackTransientQueryEngine

fun getIssuesWithAttachments(): XdQuery<XdIssue> {
    // Matches issues whose attachments link is set, that is, issues with at least one attachment.
    val linkNotNull = LinkNotNull("attachments")
    return XdIssue.query(linkNotNull)
}

fun XdUser.getCommentedIssues(): XdQuery<XdIssue> {
    val userComments = XdIssueComment.query(XdIssueComment::author eq this)
    return filterIssuesByComments(userComments)
}

fun XdUser.getIssuesWithReactedComments(): XdQuery<XdIssue> {
    // Starting from an empty query, each reaction of this user adds the comments holding it; with
    // no reactions the fold stays empty and so does the issue query.
    val userReactions = XdReaction.query(XdReaction::author eq this).asIterable()
    val reactedComments = userReactions.fold(XdIssueComment.emptyQuery()) { comments, reaction ->
        comments.union(XdIssueComment.query(XdIssueComment::reactions contains reaction))
    }
    return filterIssuesByComments(reactedComments)
}

private fun XdUser.filterIssuesByComments(comments: XdQuery<XdIssueComment>): XdQuery<XdIssue> {
    val currentUser = xdLoggedInUser
    val maybeFilteredComments = if (this != currentUser) {
        // comments of another user are restricted to those the current user may read
        comments.applyReadPermissions(currentUser)
    } else {
        comments
    }
    // mapDistinct yields each issue once, however many matching comments it has.
    return maybeFilteredComments.mapDistinct(XdIssueComment::issue)
}

/**
 * Apply read permissions of [user] to this query of comments
 */
fun XdQuery<XdIssueComment>.applyReadPermissions(user: XdUser): XdQuery<XdIssueComment> {
    // These are the projects where the user may read comments; the second lookup decides which of
    // them also show hidden comments.
    val allowedReadCommentProjects = security.getProjectsUnordered(user, Permission.READ_COMMENT, false)
    val allowedReadHiddenCommentProjects = security.getProjectsUnordered(user, Permission.READ_HIDDEN_STUFF, false)
        .let {
            // Without hidden-stuff permission anywhere, every readable project goes to the simple
            // set, so its comments all pass through the per-comment accessibility filter.
            if (it.isEmpty()) {
                setOf<XdProject>() to allowedReadCommentProjects
            } else {
                val hidden = HashSet<XdProject>()
                val simple = HashSet<XdProject>()
                // E.g. READ_COMMENT in A and B, READ_HIDDEN_STUFF in B and C: hidden = {B}, simple
                // = {A}; C is dropped since its comments are not readable.
                allowedReadCommentProjects.forEach { p -> if (p in it) hidden.add(p) else simple.add(p) }
                hidden to simple
            }
        }
    val (allowedHiddenCommentProjects, allowedSimpleCommentProjects) = allowedReadHiddenCommentProjects

    // Own comments are admitted wholesale only when the input query is exactly an author match on
    // this user; for another user's getCommentedIssues the author ids differ, so this stays empty.
    val mine = if (user.entityId == getAuthorOfQuery()) {
        XdIssueComment.query(XdIssueComment::author eq user)
    }
    else {
        XdIssueComment.emptyQuery()
    }
    var permittedComments = mine

    if (allowedHiddenCommentProjects.isNotEmpty()) {
        permittedComments = permittedComments.union(gatherCommentsOfProjects(allowedHiddenCommentProjects))
    }
    if (allowedSimpleCommentProjects.isNotEmpty()) {
        val availableSimpleComments = gatherCommentsOfProjects(allowedSimpleCommentProjects)
        val visibleComments = issueCommentSecurityService.filterAccessible(availableSimpleComments)
        permittedComments = permittedComments.union(visibleComments)
    }
    // This holds when the combined query is a permitted-groups filter applied straight to all
    // comments of the type; filtering this query directly then replaces the intersection.
    if (permittedComments.isFilterCommentsByPermittedGroupsForGetAllQuery()) {
        // we can apply permitted groups filter
        return issueCommentSecurityService.filterAccessible(this)
    }
    return permittedComments.intersect(this)
}

private fun gatherCommentsOfProjects(projects: Collection<XdProject>): XdQuery<XdIssueComment> =
    projects.unionEach(XdIssueComment) { XdIssueComment.query(XdIssueComment::project eq it) }

private fun XdQuery<XdIssueComment>.isFilterCommentsByPermittedGroupsForGetAllQuery(): Boolean =
    this.entityIterable.let {
        it is EntityIterableBase
                && it.source.let { s ->
                    s is FilterCommentsByPermittedGroupsIterable && s.sourceIterable is EntitiesOfTypeIterable
                }
    }

/**
 * Only a query whose root tree is a single author link equality is recognized; anything compound,
 * or a query without a kept tree, yields null.
 */
private fun XdQuery<XdIssueComment>.getAuthorOfQuery(): EntityId? =
    entityIterable.let {
        if (it is TreeKeepingEntityIterable) {
            it.tree.let { t ->
                if (t is LinkEqual && t.name == "author") {
                    return t.toId
                }
            }
        }
        return null
    }
