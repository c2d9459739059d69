/*
 * Works out which custom field prototypes a user sees, and reads or changes that choice, which is
 * kept in the property visibility of the user's search request. When the user has no search
 * request or no visibility settings, prototypes flagged with default visibility stand in. Both
 * read paths turn each chosen prototype into a field through categorizedFieldService and drop any
 * it cannot resolve.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.getProjectCustomField
import jetbrains.charisma.customfields.persistence.visibleFields
import jetbrains.charisma.customfields.persistence.isVisible
import jetbrains.charisma.customfields.persistence.setVisible
import jetbrains.charisma.customfields.persistence.sortedFields
import jetbrains.charisma.customfields.simple.common.textFieldType
import jetbrains.charisma.main.size
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.user.VisibleFieldsProvider
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.searchRequest
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

@Component("visibleFieldsProvider")
class VisibleFieldProviderImpl : VisibleFieldsProvider {
    // Text fields are never listed among the visible fields
    override fun getVisibleFields(user: XdUser): Iterable<IField> {
        return (user.searchRequest?.propertyVisibility?.visibleFields ?: getDefaultFields()).asIterable().filter {
            it.type != textFieldType
        }.mapNotNull { categorizedFieldService.findCategorizedField(it) }
    }

    /**
     * With exactly one project, order follows that project's sorted fields, keeping only visible
     * prototypes; otherwise order is by prototype ordinal. Example: for projects A and B, field X
     * stays if either project has a custom field for X that the user may read.
     */
    override fun getVisibleFieldsSorted(user: XdUser, projects: Iterable<XdProject>): Iterable<IField> {
        val visibleFields = user.searchRequest?.propertyVisibility?.visibleFields
                ?: getDefaultFields()
        return when {
            projects.size == 1 -> {
                projects.first().sortedFields.asIterable().map { it.prototype }.filter { it in visibleFields }
            }
            else -> {
                val fields = visibleFields.sortedBy(XdCustomFieldPrototype::ordinal).asIterable()
                // With no projects, every visible field is returned by ordinal, with no access
                // check.
                if (projects.isEmpty()) {
                    fields
                } else {
                    fields.filter { field ->
                        projects.any { project ->
                            val projectCf = project.getProjectCustomField(field)
                            // A project that lacks the field gives null, which fails the
                            // comparison with true.
                            projectCf?.isAccessible(Operation.READ, user) == true
                        }
                    }
                }
            }
        }.mapNotNull { categorizedFieldService.findCategorizedField(it) }
    }

    private fun getDefaultFields(): XdQuery<XdCustomFieldPrototype> =
            XdCustomFieldPrototype.query(XdCustomFieldPrototype::defaultVisibility eq true)

    override fun setFieldVisible(user: XdUser, field: IField, visible: Boolean) {
        // Without a search request or a prototype behind the field, the call returns and nothing
        // is stored.
        val searchRequest = user.searchRequest ?: return
        val customFieldPrototype = field.customFieldPrototype ?: return
        searchRequest.propertyVisibility.setVisible(customFieldPrototype.toXd(), visible)
    }

    override fun setFieldVisible(user: XdUser, field: Entity, visible: Boolean) {
        user.searchRequest?.propertyVisibility?.setVisible(field.toXd(), visible)
    }

    override fun isFieldVisible(user: XdUser, field: Entity): Boolean {
        val castField = field.toXd<XdCustomFieldPrototype>()
        // With no stored visibility, the prototype's default flag decides, matching the fallback
        // in getDefaultFields.
        return user.searchRequest?.propertyVisibility?.isVisible(castField) ?: castField.defaultVisibility
    }

}
