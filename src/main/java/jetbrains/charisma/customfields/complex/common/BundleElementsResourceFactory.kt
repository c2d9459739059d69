/*
 * Serves the child elements of one element type of a bundle as a sub-resource, building a
 * BundleElementsResource from the parent bundle, the collection property, its metadata and the
 * factory's target type.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.resource.ChildEntitySequenceResourceFactory

import kotlin.reflect.KMutableProperty1

class BundleElementsResourceFactory<ElementType : BundleElement>(targetType: Class<out ElementType>) : ChildEntitySequenceResourceFactory<BaseBundle<*>, ElementType>(targetType as Class<ElementType>) {
    public override fun getSubResourceForEntity(parent: BaseBundle<*>, property: KMutableProperty1<BaseBundle<*>, Collection<ElementType>>, meta: MetaData<BaseBundle<*>, Collection<ElementType>>): Any {
        return BundleElementsResource(parent, property, meta, targetType)
    }
}
