/*
 * Resolves a project from a short name. It checks current projects first, then historical name
 * records, and returns the project a matching record points to. It returns null when neither
 * lookup finds a match.
 */
package jetbrains.charisma.persistent.project

import jetbrains.youtrack.core.persistent.ProjectShortNameResolver
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectHistoricalName
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component("projectShortNameResolver")
class ProjectHistoricalNameResolver : ProjectShortNameResolver {

    override fun resolveByShortName(shortName: String?): XdProject? {
        // A current short name takes precedence, and firstOrNull picks one project if several
        // match.
        var project = XdProject.query(XdProject::shortName eq shortName).firstOrNull()

        // Fall back to names the project was known by earlier
        if (project == null) {
            // The historical lookup compares the argument against the record's name.
            val historical = XdProjectHistoricalName.query(XdProject::name eq shortName).firstOrNull()
            if (historical != null) {
                project = historical.project
            }
        }

        return project
    }
}
