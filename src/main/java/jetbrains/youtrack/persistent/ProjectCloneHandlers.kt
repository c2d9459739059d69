/*
 * Clones a project under a name no existing project uses, with the logged-in user as leader, and
 * copies over the source's description and organization. applyHandlers runs every injected
 * ProjectCloneHandler on a source and target project, one group at a time by prerequisite.
 * Handlers with no prerequisite run first, then those needing cloned custom fields, then those
 * needing cloned boards. A flush follows, and only after it do the handlers that need a flush run.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.persistent.project.CloneBasedProjectTemplate
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class ProjectCloneHandlers {

    @Autowired
    lateinit var handlers: List<ProjectCloneHandler>

    /**
     * The name and short name come from generateCloneName, so each is checked against existing
     * projects before the copy is built.
     */
    fun clone(project: XdProject): XdProject {
        logger.info("Cloning project ${project.displayName} (${project.shortName})")
        val name = generateCloneName(project)
        return CloneBasedProjectTemplate.CloneBasedProjectBuilder(project)
                .withName(name.first).withShortName(name.second)
                .withLeader(xdLoggedInUser)
                .withDescription(project.description)
                .withOrganization(project.organization)
                .buildProject().also {
                    logger.info("A clone for project ${project.displayName} (${project.shortName}) has been created")
                }
    }

    /**
     * Within a group, handlers run in list order. A handler whose prerequisite is none of these
     * four values is never run.
     */
    fun applyHandlers(source: XdProject, target: XdProject) {
        handlers.filter {
            it.prerequisites == ProjectCloneHandler.Prerequisites.NONE
        }.forEach {
            it.clone(source, target)
        }

        handlers.filter {
            it.prerequisites == ProjectCloneHandler.Prerequisites.CLONED_CUSTOM_FIELDS
        }.forEach {
            it.clone(source, target)
        }

        handlers.filter {
            it.prerequisites == ProjectCloneHandler.Prerequisites.CLONED_BOARDS
        }.forEach {
            it.clone(source, target)
        }

        // Writes pending changes so that the FLUSH group sees the earlier groups' results stored.
        flush()

        handlers.filter {
            it.prerequisites == ProjectCloneHandler.Prerequisites.FLUSH
        }.forEach {
            it.clone(source, target)
        }
    }

    /**
     * For a project named X with short name AB, this first tries "Clone of X" and "ABClone".
     */
    private fun generateCloneName(project: XdProject): Pair<String, String> {
        val name = "Clone of ${project.name}"
        val shortName = "${project.shortName}Clone"

        // A name pair is usable when neither the short name nor the full name is taken
        fun tryNames(name: String, shortName: String) =
                XdProject.findByKey(shortName) == null && XdProject.filter { it.name eq name }.firstOrNull() == null

        var suffix = 1
        return if (tryNames(name, shortName)) {
            Pair(name, shortName)
        } else {
            // If that pair is taken, it tries "Clone of X (1)" and "ABClone1", then suffix 2, and
            // so on, until neither name exists.
            while (!tryNames("$name ($suffix)", "$shortName$suffix")) {
                suffix++
            }
            Pair("$name ($suffix)", "$shortName$suffix")
        }
    }

    companion object : KLogging()
}
