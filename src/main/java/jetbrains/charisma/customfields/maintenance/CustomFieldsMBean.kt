/*
 * Exposes a JMX operation that reconciles the stored values of one bundle custom field in one
 * project. The project and the field are looked up loosely by several identifiers. The work is
 * then queued as a background job under the custom-fields system user instead of running inside
 * the JMX call.
 */
package jetbrains.charisma.customfields.maintenance

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.ensureValuesConsistency
import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.youtrack.api.webr.ContainerAware
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.util.findById
import org.springframework.jmx.export.annotation.ManagedOperation
import org.springframework.jmx.export.annotation.ManagedResource
import org.springframework.stereotype.Component
import webr.framework.controller.BeanContainer
import webr.framework.controller.WebLocalScope

@LocalScoped
@ManagedResource
@Component("CustomFieldsManager")
class CustomFieldsMBean : ContainerAware {
    override val container: BeanContainer = WebLocalScope.getContainer()

    @ManagedOperation
    fun ensureValuesConsistency(projectId: String, fieldId: String) {
        transactionalInScope {
            // The project is matched by short name or name after trimming, then by entity id. For
            // example, "DEMO" matches a project whose short name is DEMO.
            val project = XdProject.filter { p -> (p.shortName eq projectId.trim()) or (p.name eq projectId.trim()) }.firstOrNull()
                    ?: XdProject.findById(projectId)
            ?: throw RuntimeException("No project found by $projectId")

            val field = project.fields.asSequence()
                    .filter { f -> f.prototype.name.equals(fieldId, true) || f.entity.toIdString().equals(fieldId, true) || f.prototype.entity.toIdString().equals(fieldId, true) }
                    .firstOrNull() ?: throw RuntimeException("No field found by $fieldId")

            // User fields are rejected even though they are bundle fields, and anything that is
            // not a bundle field is rejected with IllegalArgumentException.
            if (field is XdBundleProjectCustomField && field !is XdUserProjectCustomField) {
                val user = XdCustomFieldsUser.get()
                val description = "Ensure values consistency for field ${field.prototype.nameWithId} in project ${project.shortName}"
                // The consistency pass runs inside the submitted job, not in this transaction.
                userActionJobContainer.submitOrReplaceTransactionalSafeSilentJob(user, description, field, field.bundle) {
                    field.ensureValuesConsistency()
                }
            } else {
                throw IllegalArgumentException("Cannot apply refactoring to field $fieldId in $projectId. It must be bundle type")
            }
        }
    }
}
