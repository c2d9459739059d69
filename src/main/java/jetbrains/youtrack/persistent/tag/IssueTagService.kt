/*
 * Extension members on XdIssue that keep a per-user star tag among an issue's tags to mark it as
 * watched, and list the other tags the current user may read. Watching, unwatching and star checks
 * all resolve the user's star through starService and then change or query the issue's tags
 * collection.
 */
package jetbrains.youtrack.persistent.tag

import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.security.perRequestSecurityCache
import jetbrains.youtrack.persistent.tags
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains

val XdIssue.explicitTags: List<XdIssueTag>
    get() {
        val loggedInUser = xdLoggedInUser
        // The star lookup is passed as a lambda, so findStar runs only if some tag passes the READ
        // check.
        return getExplicitTags(loggedInUser) { starService.findStar(loggedInUser) }
    }

// Readable tags without the user's star tag; the star is looked up at most once.
private fun XdIssue.getExplicitTags(user: XdUser, startGetter: () -> XdIssueTag?): List<XdIssueTag> {
    var star = lazy(LazyThreadSafetyMode.NONE, startGetter)

    return with(tags.asIterable().filter { tag ->
        if (!tag.isAccessible(Operation.READ, user, perRequestSecurityCache)) {
            false
        } else {
            tag != star.value
        }
    }) {
        // An empty filter result is swapped for emptyList() rather than returned as is.
        if (isEmpty()) emptyList() else this
    }
}

fun XdIssue.unwatch(user: XdUser = xdLoggedInUser) {
    starService.findStar(user)?.also {
        tags.remove(it)
    }
}

fun XdIssue.watch(user: XdUser = xdLoggedInUser) {
    // Guests never receive a star tag.
    if (user.isGuest) return

    // If no star can be found or created, the function returns without touching tags.
    tags.add(starService.findOrCreateStar(user) ?: return)
}

/**
 * False when the user has no star at all, even before checking the issue.
 */
fun XdIssue.hasStar(user: XdUser): Boolean = starService.findStar(user)?.let(tags::contains) ?: false

@ApiMethod(name = "isStarred", scopes = [ApiScope.WORKFLOW])
@ApiDoc("If the current user has added the star tag to watch the issue, this property is `true`.")
fun XdIssue.hasStar(): Boolean = hasStar(xdLoggedInUser)
