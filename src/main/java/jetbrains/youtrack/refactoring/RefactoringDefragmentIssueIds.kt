/*
 * Closes gaps in issue numbering for chosen projects. The configuration parameter both enables the
 * run and lists project keys with start numbers. apply parses it and hands each valid project to
 * processIssuesForProject, which lowers numbers to close gaps and then updates the project's last
 * used number. All work runs under a temporary server principal.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issueNumberProvider
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.persistent.XdUndefinedUser
import mu.KLogging

class RefactoringDefragmentIssueIds : XdRefactoring() {
    companion object : KLogging() {
        private const val PARAMETER_NAME = "jetbrains.youtrack.refactoring.defragmentIssueIds"
        private const val BULK_SIZE = 1000
    }

    override fun shouldApply(): Boolean = ConfigurationParameter.getParameter(PARAMETER_NAME) != null

    override fun apply() {
        val u = XdUndefinedUser.get().entity
        try {
            // The principal is unset in finally, so it never outlives this run, even when
            // processing throws.
            principalManager.setTemporaryServerPrincipal(u)
            apply(ConfigurationParameter.getParameter(PARAMETER_NAME))
        } finally {
            principalManager.unsetTemporaryServerPrincipal()
        }
    }

    fun apply(projectKeysString: String?) {
        if (projectKeysString == null) {
            logger.error { "Something weird happened: $PARAMETER_NAME was not null on shouldApply() call but is now" }
            return
        }
        // The value is comma-separated KEY:number pairs, e.g. "A:100,B:1" gives [[A,100],[B,1]].
        val projectKeys = projectKeysString
                .split(",")
                .map { it.split(":") }
        when {
            projectKeys.isEmpty() -> logger.warn { "No project keys were provided as a value of $PARAMETER_NAME" }
            // One malformed pair aborts the whole run before any project is touched; a missing
            // project or a bad number below skips only that pair.
            projectKeys.any { it.size != 2 } -> logger.error {
                "$PARAMETER_NAME parameter value has incorrect format. Should be PROJ1:100;PROJ2:500;PROJ3:1"
            }
            else -> {
                projectKeys.forEach {
                    val project = XdProject.findByKey(it[0])
                    if (project == null) {
                        logger.warn { "No project found with key $it" }
                        return@forEach
                    }
                    val from = try {
                        it[1].toLong()
                    }
                    catch (e: NumberFormatException) {
                        logger.error { "Invalid number format: ${it[1]}" }
                        return@forEach
                    }
                    processIssuesForProject(project, from)
                }
            }
        }
    }

    private fun processIssuesForProject(project: XdProject, startFrom: Long) {
        // Holds the next number to assign. E.g. start 100 with entries 100, 105, 107: 100 stays,
        // 105 becomes 101, 107 becomes 102, and the next free number is 103.
        var numberInProject = startFrom
        doUnit("%d Issues/IssueKeys processed in ${project.shortName}") {
            val entries = IssueNumberContainerIterable(project, numberInProject)
            var index = 0
            entries.forEach { entry ->
                if (entry.number > numberInProject) {
                    logger.debug { "Assigning number $numberInProject to ${entry.entityType} with former number ${entry.number}" }
                    entry.number = numberInProject
                }
                // An entry below the current next number keeps its number, and counting resumes
                // right after it.
                numberInProject = entry.number + 1
                if (++index == BULK_SIZE) {}
            }
            index
        }
        // Skipped when nothing was processed; otherwise the last used number is one below the next
        // free one, e.g. 102 for 103.
        if (numberInProject != startFrom) {
            issueNumberProvider.setLastUsed(project, numberInProject - 1L)
        }
    }
}
