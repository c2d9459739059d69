/*
 * Deletes every user group that the merge handlers report as unused, then logs the groups that
 * remain; a boolean configuration parameter enables the run.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.youtrack.api.user.userGroupMergeHandlers
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.toList
import mu.KLogging

class RefactoringDropJobsGroups : XdRefactoring() {
    override fun shouldApply(): Boolean {
        // A missing parameter reads as false.
        return ConfigurationParameter.getParameter("jetbrains.youtrack.jobs.dropGroups").toBoolean()
    }

    override fun apply() {
        val groups = XdUserGroup.all().toList().filterNot {
            userGroupMergeHandlers.hasUsages(it)
        }

        groups.forEach { it.delete() }

        // The groups are queried again after deletion, so only surviving groups are logged.
        XdUserGroup.all().toList().forEach { logger.info("User group ${it.name} is in use and should stay") }
    }

    companion object : KLogging()
}
