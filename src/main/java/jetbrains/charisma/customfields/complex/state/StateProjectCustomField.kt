/*
 * Project-level settings of a state field. It binds the generic bundle field to StateBundle and
 * StateBundleElement, so bundles and their values resolve to the state-specific resource classes.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.complex.common.BaseBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
open class StateProjectCustomField : BaseBundleProjectCustomField<StateBundle, StateBundleElement>() {
    override val xdEntity: XdBundleProjectCustomField by entityDelegate()
    override val type: Class<StateBundle>
        get() = StateBundle::class.java

    override val elementType: Class<StateBundleElement>
        get() = StateBundleElement::class.java
}
