/*
 * Represents a custom field's use in one project by wrapping its ProjectCustomField. remove
 * deletes that entity's persistent record, and when no project field is set, canUpdate returns
 * true.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.gap.resource.metadata.readOnlyDelegate

open class CustomFieldProjectUsage(private val _projectField: ProjectCustomField? = null) : CustomFieldUsageWithProjectField(_projectField?.field) {

    override val projectField: ProjectCustomField? by readOnlyDelegate { _projectField }

    override fun remove() {
        _projectField?.xdEntity?.doDelete()
    }

    override fun canUpdate(): Boolean {
        return _projectField?.canUpdate() ?: true
    }
}
