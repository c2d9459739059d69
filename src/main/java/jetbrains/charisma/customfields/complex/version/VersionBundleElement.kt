/*
 * Exposes a version of a version bundle over REST, backed by an `XdProjectVersion`. It adds the
 * released flag and the optional release date to the base element fields. `updateFrom` copies both
 * from an incoming entity.
 */
package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.complex.common.BundleElement
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.long_nullable
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.BidirFromManyWrapper
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory

/**
 * A version in a version bundle: whether it is released, and when.
 */
@RestPublic
open class VersionBundleElement : BundleElement() {
    override val xdEntity: XdProjectVersion by entityDelegate()

    /**
     * The owning bundle is resolved through the `values` link of `VersionBundle`, served as a
     * child link. It is null when the version belongs to no bundle.
     */
    override val bundle: VersionBundle? by nullableDelegate {
        BidirFromManyWrapper<VersionBundleElement, VersionBundle>(VersionBundle::class.java, VersionBundle::values.name, LinkMetaData(null, ChildLinkResourceFactory()))
    }

    var released: Boolean by boolean()

    var releaseDate: Long? by long_nullable()

    override fun updateFrom(that: Entity) {
        // Base fields are applied first, then the two version fields.
        super.updateFrom(that)
        apply(that, VersionBundleElement::released)
        apply(that, VersionBundleElement::releaseDate)
    }
}
