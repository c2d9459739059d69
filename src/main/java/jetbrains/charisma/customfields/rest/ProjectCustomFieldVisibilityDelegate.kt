package jetbrains.charisma.customfields.rest

import jetbrains.gap.resource.metadata.PropertyDelegate

/**
 * Gives the delegate of the visibility (public or private) of a project field.
 */
interface ProjectCustomFieldVisibilityDelegate {
    fun getVisibilityDelegate(projectField: ProjectCustomField): PropertyDelegate<ProjectCustomField, Boolean>
}
