package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.security.SecurityCache
import jetbrains.youtrack.persistent.security.basicSecurityCache
import kotlin.sequences.Sequence
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query

/**
 * Not shared means both the user list and the group list are empty.
 */
fun <T : XdWatchFolder> XdQuery<T>.filterNotShared(): XdQuery<T> =
    filter { (it.permittedReadUsers.isEmpty).and(it.permittedReadUserGroups.isEmpty) }

/**
 * Shared means at least one user or group has read access.
 */
fun <T : XdWatchFolder> XdQuery<T>.filterShared(): XdQuery<T> =
    filter { it.permittedReadUsers.isNotEmpty or it.permittedReadUserGroups.isNotEmpty }

/**
 * Visibility is checked in memory, so every folder the query matches is loaded.
 */
fun <T : XdWatchFolder> XdQuery<T>.filterVisible(
    user: XdUser, cache: SecurityCache = basicSecurityCache
): Sequence<T> = asSequence().filter { it.isVisible(user, cache) }

/**
 * The query keeps only shared folders; dropping the user's own and the visibility check run in
 * memory.
 */
fun <T : XdWatchFolder> XdQuery<T>.filterVisibleNotOwned(
    user: XdUser, cache: SecurityCache = basicSecurityCache
): Sequence<T> =
    query(
        (XdWatchFolder::permittedReadUserGroups.isNotEmpty()).or(XdWatchFolder::permittedReadUsers.isNotEmpty())
    ).asSequence().filter { it.owner != user && it.isVisible(user, cache) }
