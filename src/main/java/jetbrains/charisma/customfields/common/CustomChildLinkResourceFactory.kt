/*
 * Builds the REST sub-resource for the link property of a single-valued database custom field.
 * When the framework asks for the resource behind that property, it gets a ChildLink over the
 * parent field, the property and its metadata, and lookups of submitted values are handed to the
 * parent field's findDatabaseEntity.
 */
package jetbrains.charisma.customfields.common

import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.link.ChildLink
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KMutableProperty1

class CustomChildLinkResourceFactory<ValueType : DatabaseEntity>() :
    ResourceFactory<DatabaseSingleValueIssueCustomField<ValueType>, ValueType> {
  override fun getSubResourceForEntity(parent: DatabaseSingleValueIssueCustomField<ValueType>,
                                       property: KMutableProperty1<DatabaseSingleValueIssueCustomField<ValueType>, ValueType>,
                                       meta: MetaData<DatabaseSingleValueIssueCustomField<ValueType>, ValueType>
  ): Any {
    // The anonymous object adds DelegateBasedSubResourceGetter to ChildLink and captures parent,
    // so each resource built here is tied to the one field instance it was created for.
    return object : ChildLink<DatabaseSingleValueIssueCustomField<ValueType>, ValueType>(parent, property, meta), DelegateBasedSubResourceGetter<ValueType> {
      // Values are resolved through the owning custom field
      override fun doFind(value: ValueType): ValueType? {
        // The nullable result of the field's lookup is passed back to the caller unchanged.
        return parent.findDatabaseEntity(value)
      }
    }
  }
}
