package jetbrains.charisma.customfields.complex.common

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic

/**
 * A bundle element whose name may be shown in the server's language ([localizedName]).
 */
@RestPublic
abstract class LocalizableBundleElement : BundleElement() {
    var localizedName: String? by string()

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        apply(that, LocalizableBundleElement::localizedName)
    }
}
