/*
 * Fills default values into a project's issues whenever a project custom field is added or
 * updated. After initialization, an entity listener is registered on the transient changes
 * multiplexer. On each change, a silent background job is submitted, run as the custom-fields
 * user, but only when the field has defaults and its project has issues. The job fills blank
 * drafts and, for fields that cannot be empty, reported issues that still lack a value.
 */
package jetbrains.charisma.customfields.common

import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.youtrack.api.executor.submitOrReplaceSilentJob
import jetbrains.charisma.persistent.permissions
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.springframework.configuration.runtime.ServiceLocatorListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.util.hasChanges
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class ProcessDefaultValuesChangeListener : ServiceLocatorListener {
    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    override fun getDependeeNames(): List<String> = emptyList()

    /**
     * transientChangesMultiplexer must already be injected here, because reading an unset lateinit
     * property throws.
     */
    override fun onAfterInit() {
        transientChangesMultiplexer.addListener(XdProjectCustomField.Companion, object : XdEntityListener<XdProjectCustomField> {
            override fun updatedSync(old: XdProjectCustomField, current: XdProjectCustomField) {
                // Drafts are handled according to shouldSetDefaultValuesForDrafts as read from
                // old. Reported issues are handled only when canBeEmpty changed in this update.
                processDefaultValues(current, old.shouldSetDefaultValuesForDrafts, old.hasChanges(XdProjectCustomField::canBeEmpty))
            }

            // A newly added field takes the defaults of both branches, so drafts and reported
            // issues are both processed.
            override fun addedSync(added: XdProjectCustomField) {
                processDefaultValues(added)
            }

            private fun processDefaultValues(current: XdProjectCustomField, processDrafts: Boolean = true, processReported: Boolean = true) {
                // No job is submitted when there is nothing to apply or no issue to apply it to.
                if (!current.getDefaultValues().isEmpty() && !current.project.issues.isEmpty) {
                    userActionJobContainer.submitOrReplaceSilentJob(XdCustomFieldsUser.get(), "Set default values for field ${current.prototype.name} in project ${current.project.shortName}", current) {
                        // The field may have been deleted between submission and execution, so the
                        // job then does nothing.
                        if (!current.isRemoved) {
                            if (processDrafts) processDrafts(current)
                            if (processReported) processReportedIssues(current)
                        }
                    }
                }
            }
        })
    }

    // Only drafts that are still blank (no summary and no description) receive the default values
    fun processDrafts(current: XdProjectCustomField) {
        // Removed drafts and drafts where the field is not visible are skipped. Matching drafts
        // have their values replaced by the defaults, not merged with them.
        XdIssue.getDrafts(current.project)
            .asSequence()
            .filter { !it.isRemoved }
            .filter { it.summary.isNullOrEmpty() && it.description.isNullOrEmpty() }
            .filter { current.isVisibleInIssue(it) }
            .forEach { issue ->
                current.prototype.setValues(issue, current.getDefaultValues())
            }
    }

    /**
     * Only fields that cannot be empty are processed. Each visible issue with no value gets the
     * defaults, while drafts and deleted issues are excluded, and issues are handled in batches.
     */
    fun processReportedIssues(current: XdProjectCustomField) {
        if (!current.canBeEmpty) {
            val prototype = current.prototype
            // The defaults are read once and shared by every batch.
            val defaultValues = current.getDefaultValues()

            permissions.excludeDraftsAndDeleted(current.project.issues).processInBatches("%d issues processed") {
                if (prototype.getValues(it).isEmpty() && current.isVisibleInIssue(it)) {
                    prototype.setValues(it, defaultValues)
                }
            }
        }
    }
}
