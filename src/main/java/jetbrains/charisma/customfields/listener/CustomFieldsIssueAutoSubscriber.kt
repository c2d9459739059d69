/*
 * Makes users who are placed in user-type custom fields watch the issue, when their notification
 * profile asks for it. New and updated issues go through the same check, and drafts are skipped.
 * When an issue is first reported, every current user value counts. Otherwise only users newly
 * added to a field link in this change count.
 */
package jetbrains.charisma.customfields.listener

import jetbrains.charisma.customfields.complex.user.multiUserFieldType
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.getFieldsByType
import jetbrains.charisma.service.userProfileService
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.listeners.AutoSubscriber
import jetbrains.youtrack.persistent.tag.watch
import kotlinx.dnq.toXd
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.plus
import kotlinx.dnq.util.getAddedLinks
import org.springframework.stereotype.Component

@Component
@LocalScoped
class CustomFieldsIssueAutoSubscriber : AutoSubscriber {
    override fun getTargetEntityType(): String = XdIssue.entityType

    override fun onAddedEntity(change: TransientEntityChange) {
        processChange(change)
    }

    override fun onUpdatedEntity(change: TransientEntityChange) {
        processChange(change)
    }

    private fun processChange(change: TransientEntityChange) {
        val issue = change.transientEntity.toXd() as XdIssue

        if (issue.isDraft) return

        val userFields = getAllUserFields(issue.project)

        // Values set while the issue was a draft were skipped by the early return, so on reporting
        // all current values are taken and the added-link path is not used.
        if (issue.becomesReported) {
            userFields.forEach { field ->
                field.getValues(issue).forEach { subscribe(issue, it as XdUser) }
            }
            return
        }

        // field.id serves as the link name, so only users added to that field in this transaction
        // are seen, and users removed from it are not unwatched.
        userFields.forEach { field ->
            issue.getAddedLinks(field.id).forEach { subscribe(issue, it.toXd() as XdUser) }
        }
    }

    private fun subscribe(issue: XdIssue, user: XdUser) {
        val profile = userProfileService.getNotificationsProfile(user)
        if (profile.isAutoWatchOnFieldSet) {
            issue.watch(user)
        }
    }

    /**
     * Single-user and multi-user fields of the issue's project are merged into one sequence.
     */
    private fun getAllUserFields(project: XdProject) =
            (project.getFieldsByType(singleUserFieldType) + project.getFieldsByType(multiUserFieldType)).asSequence()

}
