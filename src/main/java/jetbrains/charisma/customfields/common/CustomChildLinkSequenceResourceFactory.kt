/*
 * Builds the REST sub-resource for the collection property of a multi-valued database custom
 * field. The returned ChildLinkSequenceResource resolves submitted values through the parent
 * field's findDatabaseEntity. Each element of the collection is wrapped in its own element
 * resource, which keeps a reference back to that sequence resource.
 */
package jetbrains.charisma.customfields.common

import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceElementResource
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KMutableProperty1

class CustomChildLinkSequenceResourceFactory<ValueType : DatabaseEntity>() :
  ResourceFactory<DatabaseMultiValueIssueCustomField<ValueType>, Collection<ValueType>> {
  override fun getSubResourceForEntity(parent: DatabaseMultiValueIssueCustomField<ValueType>,
                                       property: KMutableProperty1<DatabaseMultiValueIssueCustomField<ValueType>, Collection<ValueType>>,
                                       meta: MetaData<DatabaseMultiValueIssueCustomField<ValueType>, Collection<ValueType>>
  ): Any {
    // parent is captured here, so doFind and every element resource built below work against the
    // same field instance.
    return object : ChildLinkSequenceResource<DatabaseMultiValueIssueCustomField<ValueType>, ValueType>(parent, property, meta) {
      // Values are resolved through the owning custom field
      override fun doFind(value: ValueType): ValueType? {
        return parent.findDatabaseEntity(value)
      }

      /**
       * A new anonymous element resource is created on every call; inside this object, this is the
       * enclosing sequence resource, not the factory.
       */
      override fun getElementResource(element: ValueType): Any {
        // The empty body only mixes in DelegateBasedSubResourceGetter, and the collection-level
        // meta is reused for every element.
        return object : ChildLinkSequenceElementResource<DatabaseMultiValueIssueCustomField<ValueType>, ValueType>(element, this, meta), DelegateBasedSubResourceGetter<ValueType> {
        }
      }
    }
  }
}
