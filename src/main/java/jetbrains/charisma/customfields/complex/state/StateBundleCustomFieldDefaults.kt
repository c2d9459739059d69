/*
 * Gives REST-exposed defaults for state bundle fields, narrowing the generic bundle and default
 * values to state types.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.defaults.BundleCustomFieldDefaults
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many

@RestPublic
open class StateBundleCustomFieldDefaults : BundleCustomFieldDefaults<StateBundle, StateBundleElement>() {
    /**
     * Directed link to the bundle, exposed under the base bundle sub-resource.
     */
    override var bundle: StateBundle? by directed(StateBundle::class.java).resource(BundleCustomFieldDefaults.baseBundleSubResource)
    override var defaultValues: Collection<StateBundleElement> by directed_many(StateBundleElement::class.java)
}
