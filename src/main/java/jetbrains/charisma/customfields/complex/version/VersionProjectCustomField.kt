/*
 * Exposes a project field whose values come from a version bundle. `type` and `elementType` give
 * the generic base the concrete bundle and element classes it works with.
 */
package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.complex.common.BaseBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.api.rest.RestPublic

/**
 * A project field whose values are versions of a version bundle.
 */
@RestPublic
open class VersionProjectCustomField : BaseBundleProjectCustomField<VersionBundle, VersionBundleElement>() {
    override val xdEntity: XdBundleProjectCustomField by entityDelegate()

    override val type: Class<VersionBundle>
        get() = VersionBundle::class.java

    override val elementType: Class<VersionBundleElement>
        get() = VersionBundleElement::class.java
}
