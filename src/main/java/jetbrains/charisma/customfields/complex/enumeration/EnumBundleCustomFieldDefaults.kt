/*
 * REST-visible defaults for an enum field. They point at the field's bundle and at the elements
 * used as default values.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.defaults.BundleCustomFieldDefaults
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many

@RestPublic
open class EnumBundleCustomFieldDefaults() : BundleCustomFieldDefaults<EnumBundle, EnumBundleElement>() {
    /**
     * Bundle link, exposed through the shared base bundle sub-resource.
     */
    override var bundle by directed(EnumBundle::class.java).resource(baseBundleSubResource)
    /**
     * One-way link, so the elements keep no reference back to these defaults.
     */
    override var defaultValues by directed_many(EnumBundleElement::class.java)
}
