/*
 * Wraps stored project custom fields as REST resources, choosing the wrapper by the type of each
 * field's prototype, and exposes them to projects and issues. Both plugins build their wrappers
 * through wrapProjectField. The project plugin copies incoming field values onto the project's
 * existing fields. The issue plugin lists only the fields an issue may show and read.
 */
package jetbrains.charisma.customfields.rest

import javax.ws.rs.BadRequestException
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistence.customfields.IssueFieldsPlugin
import jetbrains.charisma.persistence.customfields.ProjectFieldsPlugin
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.Project
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.ReadOnlyDelegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

/**
 * Picks the wrapper by the type of the field's prototype.
 */
fun Entity.wrapProjectField(): ProjectCustomField {
    return bundleTypeAwareCollection
            .getTypeAware((toXd() as XdProjectCustomField).prototype.type)
            .wrapProjectCustomField(this)
}

/**
 * The custom fields of projects, each wrapped as its type wraps it.
 */
@Component("projectFieldsPlugin")
class ProjectFieldsPluginImpl : ProjectFieldsPlugin {
    override fun updateProject(project: Project, that: Project) {
        // A project that does not provide customFields leaves every field unchanged.
        if (!that.provides(Project::customFields)) return
        val fields = project.customFields
        that.customFields.forEach { field ->
            val local = fields.firstOrNull { it.id == field.id } ?: throw BadRequestException("No field ${field.id} in the project")
            // Update access is checked per field, before that field's values are copied.
            local.assertUpdateAccess()
            local.updateFrom(field)
        }
    }

    override fun wrapProjectField(field: Entity): DatabaseEntity = field.wrapProjectField()

    override fun getDelegate(project: Project): Delegate<Project, Collection<DatabaseEntity>> = project.doCreateDelegate {
        ReadOnlyDelegate<Project, Collection<DatabaseEntity>>(simple()) {
            // The list is rebuilt each time the delegate is read, so it follows the project's
            // current fields.
            xdEntity.fields.asSequence().map { it.entity.wrapProjectField() }.toList()
        }.resource(ProjectFieldsResourceFactory)
    }

}

/**
 * The custom fields of issues, each wrapped as its type wraps it.
 */
@Component("issueFieldsPlugin")
class IssueFieldsPluginImpl : IssueFieldsPlugin {
    override fun getFields(issue: Issue): List<IssueCustomField> {
        val xdIssue = issue.xdEntity
        // Each kept field is wrapped twice: first as a project field, then as an issue field of
        // the same type.
        return xdIssue.project.fields.asSequence()
                .filter { it.isVisibleInIssue(xdIssue) && it.isAccessibleInIssue(Operation.READ, xdIssue) }
                .map { bundleTypeAwareCollection.getTypeAware(it.prototype.type).wrapIssueCustomField(issue, it.entity.wrapProjectField()) }
                .toList()
    }
}
