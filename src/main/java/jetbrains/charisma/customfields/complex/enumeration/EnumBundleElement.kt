/*
 * REST-visible element of an enum bundle, backed by an XdEnumField. It can be localized through
 * its parent class. It reaches its owning bundle through the bundle's values link instead of a
 * separate stored field.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.complex.common.LocalizableBundleElement
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.BidirFromManyWrapper
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory

@RestPublic
open class EnumBundleElement : LocalizableBundleElement() {
    override val xdEntity by entityDelegate<XdEnumField>()

    // Owning bundle, resolved as the other side of the bundle's "values" link
    override val bundle: EnumBundle? by nullableDelegate {
        // A child link resource factory is used, so the owner is handled as the parent of this
        // element.
        BidirFromManyWrapper(EnumBundle::class.java, EnumBundle::values.name, LinkMetaData(null, ChildLinkResourceFactory()))
    }
}
