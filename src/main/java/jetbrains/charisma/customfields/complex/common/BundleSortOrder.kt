/*
 * Ordinal-based ordering of bundle elements persisted against the XdFieldBundle. The bundle entity
 * serves as the ordering key and its sorted elements as the ordered list. Moved and leading
 * elements are re-fetched and unwrapped to their XdField entities. Access and update checks go to
 * the REST bundle.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.charisma.persistent.sortOrder.OrdinalBasedEntityInDatabaseOrder
import jetbrains.youtrack.gaprest.db.util.find

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.size

open class BundleSortOrder<T : BundleElement>(
    protected val bundle: Bundle? = null,
    protected val xdBundle: XdFieldBundle<*>? = null,
) : OrdinalBasedEntityInDatabaseOrder<T, XdField>() {
    /**
     * Left empty, so a reset request changes no ordinals here.
     */
    override fun resetOrder() {

    }

    override fun unwrapLeading(): XdField? {
        return leading?.xdEntity
    }

    override fun unwrapMoved(): XdField {
        return moved!!.xdEntity
    }

    override fun findLeading(entity: T?): T? {
        return entity?.let { it.find() as T }
    }

    override fun findMoved(entity: T): T {
        return entity.find() as T
    }

    override val key: XdEntity?
        get() = xdBundle

    override val sortedElements: XdQuery<XdField>
        get() = xdBundle!!.sortedElements

    /**
     * Counts the bundle's children and gives 0 when no persistence bundle is set, whereas
     * sortedElements requires one.
     */
    override val sortedElementsCount: Int get() {
        return xdBundle?.children?.size() ?: 0
    }

    override fun canAccess(): Boolean {
        // Requires the REST bundle; built without one, access and update checks fail on the
        // non-null assertion.
        return bundle!!.canAccess()
    }

    override fun canUpdate(): Boolean {
        return bundle!!.canUpdate()
    }
}
