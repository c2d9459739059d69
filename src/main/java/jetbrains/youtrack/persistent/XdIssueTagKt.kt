/*
 * These functions add issues to named tags and choose which tags a user sees. Tag visibility is
 * checked against a SecurityCache, which defaults to the basic cache.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.security.SecurityCache
import jetbrains.youtrack.persistent.security.basicSecurityCache
import kotlin.sequences.Sequence
import kotlin.sequences.filter
import kotlin.sequences.plus
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy

fun XdIssue.addTag(tagName: String, user: XdUser = xdLoggedInUser): XdIssueTag? {
  val tag = XdIssueTag.findOrCreate(user, tagName)
  if (tag != null) {
    // The tag is returned even when tagging is refused, so a non-null result does not prove the
    // issue was tagged.
    if (tag.canTagUntagIssue(this, user)) {
      tag.issues.add(this)
    }
  }
  return tag
}


// Leaves out the star tag
fun XdQuery<XdIssueTag>.filterExplicit(): XdQuery<XdIssueTag> = query(XdIssueTag::name ne starService.starName)

/**
 * Matches tags by exact name, then keeps only those this user may see under the given cache.
 */
fun XdUser.findVisibleTags(name: String, securityCache: SecurityCache): Sequence<XdIssueTag> = XdIssueTag.filter { it.name eq name }.filterVisible(this, securityCache)

/**
 * The user's own tags come first with no visibility check. The others follow only if they are
 * shared and visible. Each group is sorted by name.
 */
fun XdUser.orderedTags(own: XdQuery<XdIssueTag>, notOwn: XdQuery<XdIssueTag>, securityCache: SecurityCache = basicSecurityCache): Sequence<XdIssueTag> =
    own.sortedBy(XdIssueTag::name).asSequence() +
    notOwn.filterShared().sortedBy(XdIssueTag::name).asSequence().filter { it.isVisible(this, securityCache) }
