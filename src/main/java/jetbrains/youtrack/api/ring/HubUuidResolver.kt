package jetbrains.youtrack.api.ring

import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup

/**
 * Finds the entities that the Hub knows by their Hub ids; null when none has that id.
 */
interface HubUuidResolver {
    fun resolveUser(ringId: String): XdUser?

    fun resolveGroup(ringId: String): XdUserGroup?

    fun resolveOrganization(ringId: String): XdOrganization?

    fun resolveProjectByResourceUuid(resourceId: String): XdProject?
}
