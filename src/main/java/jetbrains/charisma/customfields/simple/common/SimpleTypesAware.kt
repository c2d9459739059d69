/*
 * Gives the custom-field framework, through the CustomFieldTypeAware contract, the simple
 * comparable field types it supports. It also supplies wrappers that turn a stored project field
 * entity, or an issue paired with a project field, into the objects that code works with.
 */
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.rest.CustomFieldTypeAware
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.simple.common.persistence.SimpleComparableCustomFieldType
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.XodusDatabase

class SimpleTypesAware: CustomFieldTypeAware {

    /**
     * The returned list keeps the order of this array. asList gives a fixed-size list view backed
     * by the array.
     */
    override fun getSupportedCustomFieldTypes() = arrayOf<SimpleComparableCustomFieldType<*>>(
            integerFieldType,
            floatFieldType,
            stringFieldType,
            dateTimeFieldType
    ).asList()

    /**
     * The entity is always wrapped as SimpleProjectCustomField, whichever of the simple types it
     * holds.
     */
    override fun wrapProjectCustomField(value: Entity): SimpleProjectCustomField = XodusDatabase.wrap(SimpleProjectCustomField::class.java, value)

    /**
     * Each call builds a new SimpleIssueCustomField, and nothing is cached.
     */
    override fun wrapIssueCustomField(issue: Issue, pcf: ProjectCustomField): IssueCustomField = SimpleIssueCustomField(issue, pcf)
}
