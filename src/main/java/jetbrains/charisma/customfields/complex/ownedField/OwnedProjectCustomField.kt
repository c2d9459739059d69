/*
 * Fixes the bundle and element classes of the base bundle project field to the owned-field ones.
 * The base class uses them to resolve the bundle link and to wrap default values.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.complex.common.BaseBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.api.rest.RestPublic

/**
 * A project field whose values are owned values of an owned-field bundle.
 */
@RestPublic
open class OwnedProjectCustomField : BaseBundleProjectCustomField<OwnedBundle, OwnedBundleElement>() {
    override val xdEntity: XdBundleProjectCustomField by entityDelegate()

    override val type: Class<OwnedBundle>
        get() = OwnedBundle::class.java

    override val elementType: Class<OwnedBundleElement>
        get() = OwnedBundleElement::class.java
}
