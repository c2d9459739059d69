/*
 * Extension helpers on XdUser for saved queries: the user's own saved queries and a lookup by
 * exact name that filterVisible narrows for this user using the given SecurityCache.
 */
@file:JvmName("XdSavedQueryKt")

package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.security.SecurityCache

import kotlin.sequences.Sequence

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.filter

val XdUser.ownSavedQueries: XdQuery<XdSavedQuery>
    get() = searchRequest?.savedQueries ?: XdSavedQuery.emptyQuery()

fun XdUser.findVisibleQueries(name: String, securityCache: SecurityCache): Sequence<XdSavedQuery> {
    return (XdSavedQuery.filter { it.name.eq(name) }).filterVisible(this, securityCache)
}
