/*
 * Holds a bundle's sort setting as a child entity: the property to sort by and a descending flag.
 * The sort extension applies that setting by renumbering the bundle's elements.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdParent

/**
 * How the values of a bundle are kept in order: by a property, ascending or descending.
 */
class XdBundleSorting(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdBundleSorting>("BundleSorting", LegacyStoreContainer)

    var property: XdBundleSortingProperty by xdLink1(XdBundleSortingProperty)

    var desc by xdBooleanProp()

    var bundle: XdFieldBundle<*> by xdParent(XdFieldBundle<*>::sorting)
}

/**
 * Returns without change when the bundle has no sorting. Otherwise it sorts the children by the
 * chosen property, ascending unless desc is set, and stores each child's position as its ordinal,
 * starting at 0.
 */
fun XdFieldBundle<*>.sort() {
    val sortingSettings = sorting ?: return
    sortingSettings.property.sort(children, !sortingSettings.desc).forEachIndexed { index, item ->
        item.ordinal = index
    }
}
