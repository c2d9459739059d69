package jetbrains.youtrack.api.ring

import jetbrains.youtrack.core.persistent.user.XdUserGroup

/**
 * Told when the Hub creates the team of a project.
 */
interface HubProjectTeamListener {
    fun hubTeamCreated(hubTeam: XdUserGroup)
}
