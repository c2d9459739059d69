/*
 * Ties the defaults of a build bundle custom field to stored links, with the bundle and its
 * default elements typed as BuildBundle and BuildBundleElement.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.defaults.BundleCustomFieldDefaults
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many

@RestPublic
open class BuildBundleCustomFieldDefaults : BundleCustomFieldDefaults<BuildBundle, BuildBundleElement>() {
    /**
     * The bundle is a one-way link, resolved through the inherited baseBundleSubResource.
     */
    override var bundle: BuildBundle? by directed<BuildBundle>()
            .resource(baseBundleSubResource)
    /**
     * Unlike the bundle's values, default values are a one-way link.
     */
    override var defaultValues: Collection<BuildBundleElement> by directed_many()
}
