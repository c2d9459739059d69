/*
 * Extension members that attach persistent links to XdIssue (attachments, comments, tags,
 * reactions, voters) and build voting, tagging, cached reads, update stamping and link-derived
 * queries on top of them. Voting goes through guard checks: addVote and removeVote act only when
 * canVote or canUnvote pass, and both rest on hasVote, which looks across the whole duplicate
 * cluster when the issue is a duplicate root. Tag removal resolves a tag by name, preferring the
 * caller's own tag. Access questions are answered by issueSecurityService.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.event.IEventIssueListener
import jetbrains.charisma.links.getLinkedIssues
import jetbrains.charisma.persistent.issueLinkTypeAux
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiDocReturns
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.reaction.XdReaction
import jetbrains.youtrack.persistent.security.issueSecurityService
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.first
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import jetbrains.charisma.persistent.getCachedValue
import jetbrains.youtrack.service.issueDuplicateService

/**
 * Asks issueSecurityService for the answer; the user defaults to the logged-in user.
 */
fun XdIssue.isAccessible(operation: Operation, user: XdUser = xdLoggedInUser) =
        issueSecurityService.isAccessible(this, operation = operation, user = user)

/**
 * Deleting the issue cascades to its attachments, while deleting an attachment only clears it from
 * this link.
 */
@ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW)])
@ApiDoc("The set of attachments that are attached to the issue.")
val XdIssue.attachments by xdLink0_N(XdIssueAttachment, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

@ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R), ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
@ApiDoc("A list of comments for the issue.")
val XdIssue.comments by xdChildren0_N(XdIssueComment::issue)

/**
 * Deleting the issue clears the link without deleting the tags, which other issues may share
 * through XdIssueTag::issues.
 */
@ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.RW)])
@ApiDoc("The list of tags that are attached to an issue.")
val XdIssue.tags by xdLink0_N(XdIssueTag::issues, onDelete = OnDeletePolicy.CLEAR)

/**
 * Deleting a reaction clears it from this link.
 */
val XdIssue.reactions by xdLink0_N(XdReaction, onTargetDelete = OnDeletePolicy.CLEAR)

/**
 * Inverse of XdUser::votedIssues; deleting the issue clears the link, so the users remain.
 */
@ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW),
    ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)])
@ApiDoc("Users who voted for the issue.")
@ApiSince("2020.5")
val XdIssue.voters by xdLink0_N(XdUser::votedIssues, onDelete = OnDeletePolicy.CLEAR)

fun XdIssue.addVote(voter: XdUser = xdLoggedInUser) {
    // The guard keeps the votes counter in step with voters: the count rises once per accepted
    // voter, and a repeat call for the same user does nothing because hasVote is then true.
    if (canVote(voter)
    ) {
        voters.add(voter)
        votes += 1
    }
}

@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("Checks whether the specified tag is attached to an issue.")
@ApiDocReturns("If the specified tag is attached to the issue, returns `true`.")
fun XdIssue.hasTag(@ApiDoc("The name of the tag to check for the issue.") tagName: String): Boolean {
    // Matches on the exact name, then requires the tag itself to be readable by the logged-in
    // user, so an attached but unreadable tag yields false.
    return tags.query(XdIssueTag::name eq tagName).asSequence().any { it.isAccessible(Operation.READ) }
}

fun XdIssue.hasVote(voter: XdUser = xdLoggedInUser): Boolean {
    // For a duplicate root, a reporter or voter on any issue in the cluster counts. For example, a
    // user who reported a duplicate of this root gets true here, so canVote refuses them.
    return if (issueDuplicateService.isDuplicateRoot(this)) {
        XdIssue.query((XdIssue::reporter eq voter) or (XdIssue::voters contains voter)).intersect(issueDuplicateService.getDuplicateCluster(this)).isNotEmpty
    } else voters.contains(voter)
}

/**
 * The reporter and guests can never vote, and nobody can vote twice as judged by hasVote.
 */
fun XdIssue.canVote(user: XdUser = xdLoggedInUser) = user != reporter && !user.isGuest && !hasVote(user)

fun XdIssue.removeVote(voter: XdUser = xdLoggedInUser) {
    // The decrement mirrors the increment in addVote, and it runs only when canUnvote passes.
    if (canUnvote(voter)) {
        voters.remove(voter)
        votes -= 1
    }
}

fun XdIssue.canUnvote(user: XdUser = xdLoggedInUser) = !user.isGuest && hasVote(user)

@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("""
Adds a tag with the specified name to an issue. YouTrack adds the first matching tag that is visible to the current user.
If a match is not found, a new private tag is created for the current user.
When you use this method to add the star tag to an issue, the current user is added to the list of watchers.
To add a tag that is not visible to the current user, use the applyCommand method instead.
Use "add tag [tagName]" for the command parameter and specify the login for the owner of the tag in the runAs parameter.
        |@example
        |issue.addTag('doit');
""")
@ApiDocReturns("The tag that has been added to the issue.")
fun XdIssue.addTag(@ApiDoc("The name of the tag to add to the issue.") name: String): XdIssueTag? {
    // Uses the two-argument overload with the logged-in user as the acting user.
    return addTag(name, xdLoggedInUser)
}

@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("""
Removes a tag with the specified name from an issue. If the specified tag is not attached to the issue, an exception is thrown.
This method first searches through tags owned by the current user, then through all other visible tags.
To remove a tag that is not visible to the current user, use the applyCommand method instead.
Use "remove tag [tagName]" for the command parameter and specify the login for the owner of the tag in the runAs parameter.
        |@example
        |issue.removeTag('waiting for reply');
""")
@ApiDocReturns("The tag that has been removed from the issue.")
fun XdIssue.removeTag(@ApiDoc("The name of the tag to remove from the issue.") name: String): XdIssueTag? {
    // A tag with this name owned by the current user wins. Only if there is none does the search
    // fall back to the first same-named tag that the user may untag. For example, if there are two
    // "doit" tags and one is the user's own, the user's own tag is removed.
    val targetTag = tags.query(XdIssueTag::name eq name and (XdIssueTag::owner eq xdLoggedInUser)).let {
        if (it.isNotEmpty)
            it.first()
        else
            tags.query(XdIssueTag::name eq name).asIterable().firstOrNull { it.canTagUntagIssue(this) }
    }

    // When no tag matches, nothing changes and null is returned.
    if (targetTag != null) {
        targetTag.untagIssue(this)
    }

    return targetTag
}

/**
 * The cache key is built from the issue's local id, and a cache miss reads draftOwner.
 */
val XdIssue.cacheableDraftOwner: XdUser? get() = getCachedValue<XdUser>("issueDraftOwner${entityId.localId}") { draftOwner }

/**
 * A null cached result is treated as not deleted.
 */
val XdIssue.cacheableDeleted: Boolean get() = getCachedValue<Boolean>("issueDeleted${entityId.localId}") { deleted } ?: false

@Suppress("NOTHING_TO_INLINE")
inline fun XdIssue.doUpdate(currentUser: XdUser?) {
    // A null user leaves the issue untouched, and so does the system user; any other user stamps
    // the current time from the event listener and becomes updatedBy.
    if (currentUser == null)
        return
    if (!currentUser.isSystem) {
        val eventIssueListener = ServiceLocator.getBean("eventIssueListener") as IEventIssueListener
        updated = eventIssueListener.getCurrentTime()
        updatedBy = currentUser
    }
}

val XdIssue.duplicates: XdIssue?
    get() {
        // The issue this one duplicates, taken from the first inward duplicate link, or null when
        // there is none.
        val links = getLinkedIssues(issueLinkTypeAux.duplicate!!.getDirectedLink(LinkDirection.INWARD))
        return links.firstOrNull()
    }

val XdIssue.subtasks: XdQuery<XdIssue>
    get() {
        return getLinkedIssues(issueLinkTypeAux.subtask!!.getDirectedLink(LinkDirection.OUTWARD))
                .let {
                    // An empty link set yields emptyQuery directly. Otherwise draft issues
                    // (non-null draftOwner) and deleted issues are filtered out.
                    if (it.isEmpty)
                        XdIssue.emptyQuery()
                    else
                        it.query((XdIssue::draftOwner eq null) and (XdIssue::deleted ne true))
                }
    }

/**
 * A draft can always change project. Otherwise the user needs PRIVATE_UPDATE access to the issue.
 */
@Suppress("FINITE_BOUNDS_VIOLATION_IN_JAVA")
fun XdIssue.canChangeProject(user: XdUser = xdLoggedInUser) =
        isDraft ||
                issueSecurityService.isAccessible(this, operation = Operation.PRIVATE_UPDATE, user = user)
