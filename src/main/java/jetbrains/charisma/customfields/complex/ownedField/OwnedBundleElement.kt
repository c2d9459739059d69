/*
 * Exposes an owned-field bundle value over REST. Its bundle is read back through the bundle's
 * values link, and an update copies the owner as well as what the base element copies.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.complex.common.BundleElement
import jetbrains.charisma.customfields.persistence.fields.XdOwnedField
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.BidirFromManyWrapper
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory
import jetbrains.youtrack.gaprest.db.util.applyLink

/**
 * A value of an owned-field bundle, with the user who owns it.
 */
@RestPublic
open class OwnedBundleElement : BundleElement() {
    override val xdEntity: XdOwnedField by entityDelegate()

    override val bundle: OwnedBundle? by nullableDelegate {
        // The link is named after OwnedBundle.values, so both sides describe one relation. The
        // bundle is null when no bundle holds the element.
        BidirFromManyWrapper<OwnedBundleElement, OwnedBundle>(OwnedBundle::class.java, OwnedBundle::values.name, LinkMetaData(null, ChildLinkResourceFactory()))
    }

    var owner: User? by directed(User::class.java)

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // The owner, a one-way link to a user, is applied after the base element's properties.
        applyLink(that, OwnedBundleElement::owner)
    }
}
