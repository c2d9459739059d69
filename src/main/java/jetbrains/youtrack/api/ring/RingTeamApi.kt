package jetbrains.youtrack.api.ring

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.XdQuery

/**
 * Project teams: the groups the Hub keeps for the members of each project.
 */
interface RingTeamApi {
    fun getProjectTeam(project: XdProject): XdUserGroup?

    fun getProjectTeamAsQuery(project: XdProject): XdQuery<XdUserGroup>

    /**
     * The project whose team [group] is, or null when it is no team.
     */
    fun getTeamProject(group: XdUserGroup): XdProject?

    /**
     * [groups] without the project teams among them.
     */
    fun excludeTeamGroups(groups: XdQuery<XdUserGroup>): XdQuery<XdUserGroup>
}
