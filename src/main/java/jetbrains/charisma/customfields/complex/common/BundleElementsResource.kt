/*
 * Serves a bundle's element collection over REST. Deletion is checked against the element's own
 * permission, and element resources resolve their sub-resources through delegates.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceElementResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource
import javax.ws.rs.ForbiddenException
import kotlin.reflect.KMutableProperty1

/**
 * The elements of a bundle: POST adds a new one, an element's DELETE removes it (and its uses) in
 * the background.
 */
open class BundleElementsResource<P : BaseBundle<*>, E : BundleElement>(
        parent: P,
        property: KMutableProperty1<P, Collection<E>>,
        meta: MetaData<P, Collection<E>>,
        targetType: Class<out E>
) : XodusChildEntitySequenceResource<P, E>(parent, property, meta, targetType) {
    override fun doDelete(entity: E) {
        // The permission check comes before any change, so a denied request leaves the element and
        // its uses untouched.
        if (!entity.canDelete()) throw ForbiddenException("You are not allowed to delete this entity.")
        entity.removeBundleElement()
    }

    /**
     * Each element resource is owned by this collection resource and gets the collection's
     * metadata.
     */
    override fun getElementResource(element: E): Any =
            object : ChildEntitySequenceElementResource<P, E>(element, this, meta), DelegateBasedSubResourceGetter<E> {}
}
