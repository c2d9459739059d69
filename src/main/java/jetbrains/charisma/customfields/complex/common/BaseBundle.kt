package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.util.save

/**
 * A bundle of values of type [E]: its [values] and their order.
 */
@RestPublic
abstract class BaseBundle<E : BundleElement> : Bundle() {
    abstract override val xdEntity: XdFieldBundle<*>

    abstract var values: Collection<E>

    /**
     * Also adds the values given without an id, each made as the values' resource makes one.
     */
    @Suppress("UNCHECKED_CAST")
    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        if (!that.provides(BaseBundle<*>::values)) return
        (that as BaseBundle<E>).values.filter { !it.provides(DatabaseEntity::id) }.forEach { (values as MutableCollection<E>).add(save(it)) }
    }

    /**
     * The order of the values; its sub-resource moves a value (`moved`) after another (`leading`).
     */
    @RestInternal
    abstract val sortOrder: BundleSortOrder<E>
}
