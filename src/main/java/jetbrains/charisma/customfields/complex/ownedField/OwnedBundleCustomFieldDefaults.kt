/*
 * Gives the defaults of an owned field a bundle, served through the base bundle sub-resource, and
 * default values linked one way, from the defaults to the elements.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.defaults.BundleCustomFieldDefaults
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many

/**
 * The settings a new owned-field project field starts with.
 */
@RestPublic
open class OwnedBundleCustomFieldDefaults : BundleCustomFieldDefaults<OwnedBundle, OwnedBundleElement>() {
    override var bundle: OwnedBundle? by directed(OwnedBundle::class.java).resource(baseBundleSubResource)

    override var defaultValues: Collection<OwnedBundleElement> by directed_many(OwnedBundleElement::class.java)
}
