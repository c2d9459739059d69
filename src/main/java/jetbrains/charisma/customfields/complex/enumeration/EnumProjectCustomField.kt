/*
 * Binds the generic bundle project custom field to enum bundles. The backing persistent entity
 * comes from entityDelegate. The element and bundle class properties tell the base which concrete
 * types to read and create.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.complex.common.BaseBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
open class EnumProjectCustomField :
    BaseBundleProjectCustomField<EnumBundle, EnumBundleElement>() {

    override val xdEntity: XdBundleProjectCustomField by entityDelegate()

    override val elementType: Class<EnumBundleElement>
        get() = EnumBundleElement::class.java

    override val type: Class<EnumBundle>
        get() = EnumBundle::class.java
}
