/*
 * Data produced by MeUserAnalyzer: it tests whether a given user is included and narrows a query
 * of watch rules.
 */
package jetbrains.charisma.parser.search

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdWatchRule
import kotlinx.dnq.query.XdQuery

interface MeUserData {

    fun hasUser(user: XdUser): Boolean

    fun filterWatchRules(watchRules: XdQuery<XdWatchRule>): XdQuery<XdWatchRule>
}
