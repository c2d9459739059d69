/*
 * When a hub team is created, its group is added to the assignee field's users bundle in every
 * project whose team it is. Projects with no user field are skipped with a warning, and other
 * projects in the loop are still processed.
 */
package jetbrains.charisma.customfields.ring

import jetbrains.charisma.persistent.security.ringTeamApi
import jetbrains.youtrack.api.ring.HubProjectTeamListener
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.queryOf
import mu.KLogging
import org.springframework.stereotype.Component

@Component("teamToAssigneeListener")
class TeamToAssigneeListener : HubProjectTeamListener {

    companion object : KLogging()

    override fun hubTeamCreated(hubTeam: XdUserGroup) {
        /**
         * Proceeds only when the exclusion filter removes this group from a one-element query, so
         * an empty result is the gate.
         */
        if (ringTeamApi.excludeTeamGroups(XdUserGroup.queryOf(hubTeam)).isEmpty) {
            // Scans all projects, so the cost grows with the project count.
            for (project in XdProject.all().asSequence().filter { ringTeamApi.getProjectTeam(it) == hubTeam }) {
                val bundle = assigneeFieldLocator.getAssigneeFieldBundle(project)
                if (bundle != null) {
                    bundle.groups.add(hubTeam)
                } else {
                    logger.warn("Project team " + hubTeam.name + " won't be added to assignees: no suitable field found")
                }
            }
        }
    }
}
