/*
 * Usage that also exposes the project-level field involved, possibly null.
 */
package jetbrains.charisma.customfields.rest

abstract class CustomFieldUsageWithProjectField(customField: CustomField? = null) : CustomFieldUsage(customField) {
    abstract val projectField: ProjectCustomField?
}
