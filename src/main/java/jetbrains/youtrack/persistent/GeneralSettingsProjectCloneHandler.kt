/*
 * One project-clone step: it copies the sender email, sender name, reply-to, icon, field sorting
 * and visibility groups from the source project to the target.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.addAll
import org.springframework.stereotype.Component

@Component
class GeneralSettingsProjectCloneHandler : ProjectCloneHandler {
    override fun clone(source: XdProject, target: XdProject) {
        target.fromEmail = source.fromEmail
        target.fromPersonal = source.fromPersonal
        target.replyToEmail = source.replyToEmail
        target.icon = source.icon
        target.fieldsSorted = source.fieldsSorted
        target.defaultVisibilityGroup = source.defaultVisibilityGroup
        // This adds the source's groups to any groups the target already has; it does not replace
        // them.
        target.relevantVisibilityGroups.addAll(source.relevantVisibilityGroups)
    }

    /**
     * Declares Prerequisites.NONE for this handler.
     */
    override val prerequisites: ProjectCloneHandler.Prerequisites = ProjectCloneHandler.Prerequisites.NONE

}
