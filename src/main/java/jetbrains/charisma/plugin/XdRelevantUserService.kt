/*
 * Contract for looking up users tied to given entities by a prefix; only suggestXdUsers accepts a
 * null prefix.
 */
package jetbrains.charisma.plugin

import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity

interface XdRelevantUserService {
    fun suggestXdUsers(prefix: String?, containers: Iterable<XdEntity>): Iterable<XdUser>
    fun getRelevantUsers(prefix: String, containers: Iterable<XdEntity>): Set<XdUser>
}
