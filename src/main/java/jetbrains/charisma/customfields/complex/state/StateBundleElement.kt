/*
 * REST resource for one state value in a state bundle. It wraps an XdState entity, finds its
 * owning bundle from the bundle side of the link, and adds a resolved flag to the localizable
 * fields it inherits. An update from another entity copies the inherited fields first and then the
 * resolved flag.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.complex.common.LocalizableBundleElement
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.BidirFromManyWrapper
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory

@RestPublic
open class StateBundleElement : LocalizableBundleElement() {
    override val xdEntity: XdState by entityDelegate()

    // Owning bundle, resolved through the bundle's "values" link
    override val bundle: StateBundle? by nullableDelegate {
        BidirFromManyWrapper(StateBundle::class.java, StateBundle::values.name, LinkMetaData(null, ChildLinkResourceFactory()))
    }

    /**
     * Resolved flag of this state, read and written through the boolean delegate.
     */
    var isResolved: Boolean by boolean()

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // Runs after the base update, so the resolved flag is copied on top of the inherited
        // fields.
        apply(that, StateBundleElement::isResolved)
    }
}
