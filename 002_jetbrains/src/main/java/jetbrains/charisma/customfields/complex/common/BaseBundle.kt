package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.RestInternal

/**
 * A bundle of values of type [E]: its [values] and their order.
 */
@RestPublic
abstract class BaseBundle<E : BundleElement> : Bundle() {
    abstract override val xdEntity: XdFieldBundle<*>

    abstract var values: Collection<E>

    /**
     * The order of the values; its sub-resource moves a value (`moved`) after another (`leading`).
     */
    @RestInternal
    abstract val sortOrder: BundleSortOrder<E>
}
