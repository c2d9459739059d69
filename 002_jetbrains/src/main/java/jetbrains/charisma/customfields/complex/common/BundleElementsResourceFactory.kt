package jetbrains.charisma.customfields.complex.common

import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.resource.ChildEntitySequenceResourceFactory

import kotlin.reflect.KMutableProperty1

/**
 * The unchecked cast treats the subclass type as ElementType so the parent factory can take it.
 */
class BundleElementsResourceFactory<Parent : BaseBundle<*>, ElementType : BundleElement>(targetType: Class<out ElementType>) : ChildEntitySequenceResourceFactory<Parent, ElementType>(targetType as Class<ElementType>) {
    public override fun getSubResourceForEntity(parent: Parent, property: KMutableProperty1<Parent, Collection<ElementType>>, meta: MetaData<Parent, Collection<ElementType>>): Any {
        return BundleElementsResource(parent, property, meta, targetType)
    }
}
