/*
 * For one entity type, supplies the entity's project, which may be null, the users tied to it, and
 * whether a given user may access it.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity

interface RelevantUsersProvider<T : XdEntity> {
    val entityType: String
    fun extractProject(container: T): XdProject?
    fun extractUsers(container: T): List<XdUser>
    fun isAccessible(container: T, user: XdUser):Boolean
}
