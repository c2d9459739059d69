/*
 * Wraps a categorized custom field as a node of the issue query language and decides whether the
 * logged-in user may read or write it for the projects in the query context. Read access looks for
 * project-scoped instances of the field's prototype that the user holds under UNSORTED_READ. Write
 * access first requires UNSORTED_WRITE in every selected project. Failing that, it falls back to a
 * reporter rule, where an instance kept by filterPrivate(false) is enough. getWritableProjects
 * applies the same two rules but returns the matching project set instead of a yes/no answer.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.filterPrivate
import jetbrains.charisma.customfields.persistence.getPermittedProjectCustomFields
import jetbrains.charisma.customfields.persistence.isAccessibleInAllProjects
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.main.isNotEmpty
import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.charisma.parser.filter.ReadableFieldNode
import jetbrains.charisma.parser.filter.WriteableFieldNode
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Security.CustomFieldsAccess.UNSORTED_READ
import jetbrains.youtrack.core.security.Security.CustomFieldsAccess.UNSORTED_WRITE

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList

class CustomFieldNode(field: CategorizedCustomField, alias: FieldAlias) : BaseFieldNode<CategorizedCustomField>(field, alias), WriteableFieldNode, ReadableFieldNode {

    /**
     * A node stops being valid as soon as its field's prototype is marked removed.
     */
    override fun isValid(): Boolean =
            !field.prototype.isRemoved

    override fun isReadAccessibleInProjects(contextProjects: Iterable<XdProject>?): Boolean {
        val fields = xdLoggedInUser.getPermittedProjectCustomFields(UNSORTED_READ, field.prototype).toList()
        // With no project context (null or empty), any permitted instance in any project grants
        // read access; otherwise at least one permitted instance must belong to a context project.
        return if (contextProjects == null || contextProjects.isEmpty()) {
            fields.isNotEmpty()
        } else {
            fields.any { fld ->
                val project = fld.entity.getLink("project")
                project != null && XdProject(project) in contextProjects
            }
        }
    }

    override fun isWriteAccessibleInProjects(context: IContext): Boolean {
        val customField = field.prototype
        val contextProjects = context.selectedProjects
        // Distinct projects holding an instance of this field kept by filterPrivate(false); used
        // only in the reporter fallback below.
        val projectsWithPublicField = customField.instances.filterPrivate(false).mapDistinct(XdProjectCustomField::project)
        // query over the selected projects, empty when none are selected
        val selectedProjectsQuery: XdQuery<XdProject> = if (contextProjects is Collection<*> && contextProjects.isEmpty()) {
            // Only an iterable that is a Collection and known to be empty takes this branch; other
            // iterables are wrapped even if they yield nothing.
            XdProject.emptyQuery()
        } else {
            XdProject.all().query(IterableDecorator(contextProjects.filterNotNull().map { it.entity }))
        }
        if (!customField.isAccessibleInAllProjects(UNSORTED_WRITE, selectedProjectsQuery)) {
            // Without write permission everywhere, the user still passes if they reported every
            // selected issue and each selected project is in projectsWithPublicField; e.g.
            // projects A and B are selected but only A has such an instance, so the result is
            // false.
            return context.isReporterOfAllSelectedIssues && contextProjects.all { it in projectsWithPublicField }
        }
        return true
    }

    override fun getWritableProjects(context: IContext): Set<XdProject> {
        val customField = field.prototype
        val contextProjects = context.selectedProjects
        // Distinct projects where the user holds UNSORTED_WRITE on this field.
        val permittedProjects = xdLoggedInUser.getPermittedProjectCustomFields(UNSORTED_WRITE, customField).mapDistinct(XdProjectCustomField::project)
        // Intersecting with the context keeps the result within the selected projects.
        val writableProjects = contextProjects.intersect(permittedProjects.asIterable())

        // A reporter of all selected issues also gets the selected projects holding an instance
        // kept by filterPrivate(false); the set union drops duplicates.
        if (context.isReporterOfAllSelectedIssues) {
            val accessibleProjects = customField.instances.filterPrivate(false)
                    .mapDistinct(XdProjectCustomField::project)
            return writableProjects + contextProjects.intersect(accessibleProjects.asIterable())
        }

        return writableProjects
    }
}
