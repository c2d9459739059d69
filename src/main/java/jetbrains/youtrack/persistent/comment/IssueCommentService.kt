/*
 * Extension functions on XdIssue for adding, counting and listing comments, some of them exposed
 * to workflow scripts. Counting uses a cached commentsCount that updateCommentsCount sets to -1
 * when any comment is secured. In that case, or when the user lacks READ_COMMENT, getCommentsCount
 * falls back to a per-comment security check. Listings are built from queries by issue, which can
 * exclude deleted comments, and are then narrowed by the permissions helper or the comment
 * security service.
 */
package jetbrains.youtrack.persistent.comment

import jetbrains.charisma.main.filterLazy
import jetbrains.charisma.main.getSize
import jetbrains.charisma.persistent.permissions
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiDocReturns
import jetbrains.youtrack.core.annotations.ApiJsAcceptsJson
import jetbrains.youtrack.core.annotations.ApiJsOptional
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.comments
import kotlinx.dnq.util.hasChangesExcept
import jetbrains.youtrack.persistent.security.issueCommentSecurityService

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.util.hasChanges

@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("""
Adds a comment to the issue.
Makes `issue.comments.isChanged` return `true` for the current transaction.
""")
@ApiDocReturns("A newly created comment.")
@ApiJsAcceptsJson
fun XdIssue.addComment(
        @ApiDoc("The text to add to the issue as a comment.")
        text: String,
        @ApiDoc("The author of the comment.")
        @ApiJsOptional
        author: XdUser = xdLoggedInUser
): XdIssueComment = XdIssueComment.new(text, this, author)

fun XdIssue.getCommentsCount(user: XdUser = xdLoggedInUser, cachedCanReadComments: Boolean? = null): Int {

    // A caller that already knows the READ_COMMENT result can pass it to skip the permission
    // lookup.
    val canReadComments = cachedCanReadComments ?: user.hasPermissionInProject(Permission.READ_COMMENT, project)
    if (canReadComments) {
        val c = this.commentsCount
        // A negative cached value, which marks an issue with secured comments, is not used, and
        // control falls through to checking each comment.
        if (c >= 0) return c
    }

    // Slow path: iterates the issue's comments and counts only those that the given user may read.
    val security = issueCommentSecurityService
    return comments.asIterable().filter { security.isAccessible(it, operation = Operation.READ, user = user) }.size
}

/**
 * With excludeDeleted false, soft-deleted comments whose deleted flag is set are returned as well.
 */
fun XdIssue.getComments(excludeDeleted: Boolean = true): XdQuery<XdIssueComment> = XdIssueComment.query(XdIssueComment::issue eq this).let {
    if (excludeDeleted) {
        it.query(XdIssueComment::deleted ne true)
    } else it
}

@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("""
The set of comments that are edited in the current transaction.
Comments that are added and removed are not considered to be edited.
Instead, these are represented by the `issue.comments.added` and `issue.comments.removed` properties.
""")
val XdIssue.editedComments: Iterable<XdIssueComment>
    get() = this.accessibleComments
            .asIterable()
            .filter { !it.isNew && (it.hasChangesExcept(listOf(XdIssueComment::deleted)) || it.hasChanges(XdIssueComment::deleted) && !it.deleted) }

private val XdIssue.accessibleComments: XdQuery<XdIssueComment>
    get() {
        val user = xdLoggedInUser
        val canReadComments = user.hasPermissionInProject(Permission.READ_COMMENT, project)
        val canReadHiddenStuff = user.hasPermissionInProject(Permission.READ_HIDDEN_STUFF, project)
        // Starts from all of the issue's comments, deleted ones included, and lets the permissions
        // helper narrow them using the current user's two project permissions.
        return permissions
                .apply(user, canReadComments, canReadHiddenStuff, getComments(false).entityIterable)
                .asQuery(XdIssueComment)
    }

fun XdIssue.updateCommentsCount() {
    var containsSecured = false
    val result = comments.asIterable().filterLazy {
        // The flag is set inside the filter predicate, so its value is final only after getSize
        // has run.
        if (it.isSecured) containsSecured = true
        !it.deleted
    }.getSize()
    // Example: three live comments, one of them secured, give commentsCount -1 and
    // liveCommentsCount 3.
    commentsCount = if (containsSecured) -1 else result
    liveCommentsCount = result
}

/**
 * Filters in memory with the security service's default operation and user, then wraps the
 * resulting list back into a query.
 */
fun XdIssue.findAccessibleComments(): XdQuery<XdIssueComment> = comments
        .asIterable()
        .filter { issueCommentSecurityService.isAccessible(it) }
        .let { XdIssueComment.query(it) }
