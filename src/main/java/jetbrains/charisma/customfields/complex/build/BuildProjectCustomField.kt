/*
 * Binds the generic bundle project field to builds, so the base class works with BuildBundle and
 * BuildBundleElement classes on an XdBundleProjectCustomField entity.
 */
package jetbrains.charisma.customfields.complex.build

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.customfields.complex.common.BaseBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
open class BuildProjectCustomField : BaseBundleProjectCustomField<BuildBundle, BuildBundleElement>() {

    override val xdEntity: XdBundleProjectCustomField by entityDelegate()

    /**
     * JsonIgnore on these getters keeps the class objects out of the serialized resource.
     */
    override val type: Class<BuildBundle>
        @JsonIgnore get() = BuildBundle::class.java

    override val elementType: Class<BuildBundleElement>
        @JsonIgnore get() = BuildBundleElement::class.java

}
