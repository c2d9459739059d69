/*
 * REST-visible enum bundle backed by an XdEnumFieldsBundle. It exposes its elements and their
 * ordering.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.complex.common.BaseBundle
import jetbrains.charisma.customfields.complex.common.BundleElementsResourceFactory
import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.bidir_many

@RestPublic
open class EnumBundle() : BaseBundle<EnumBundleElement>() {
    override val xdEntity by entityDelegate<XdEnumFieldsBundle>()

    /**
     * Two-way link to the elements, stored under "children". The element's bundle property is the
     * other side, and the noop security filter applies to it.
     */
    override var values by bidir_many(EnumBundleElement::class.java, EnumBundleElement::bundle).by("children").resource(BundleElementsResourceFactory(EnumBundleElement::class.java)).filter(noopSecurityFilter())

    override val sortOrder: BundleSortOrder<EnumBundleElement>
        get() = EnumElementsOrder(this, xdEntity)
}
