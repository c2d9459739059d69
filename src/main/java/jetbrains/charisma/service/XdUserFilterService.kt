/*
 * Declares user lookups by a trimmed query, optionally narrowed by projects or a caller-supplied
 * predicate, plus finding one user whose login starts a given string.
 */
package jetbrains.charisma.service

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery

interface XdUserFilterService {
    fun searchInPrefixTree(trimmedQuery: String, filter: ((XdUser) -> Boolean)? = null): Sequence<XdUser>
    fun searchInPrefixTree(trimmedQuery: String, projects: List<XdProject>, filter: ((XdUser) -> Boolean)? = null): Sequence<XdUser>
    fun searchGreedyByLogin(stringStartingWithUserLogin: String): XdUser?
    fun filterUsersInMemory(users: XdQuery<out XdUser>, trimmedQuery: String): Sequence<XdUser>
}
