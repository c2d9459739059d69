/*
 * Holds the default settings for custom fields bound to a version bundle, exposed over REST. It
 * has a one-way link to the bundle, served through baseBundleSubResource, and a one-way many-link
 * to the version elements used as default values.
 */
package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.defaults.BundleCustomFieldDefaults
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many

@RestPublic
open class VersionBundleCustomFieldDefaults : BundleCustomFieldDefaults<VersionBundle, VersionBundleElement>() {
    override var bundle: VersionBundle? by directed<VersionBundle>(VersionBundle::class.java).resource(baseBundleSubResource)

    override var defaultValues: Collection<VersionBundleElement> by directed_many<VersionBundleElement>(VersionBundleElement::class.java)
}
