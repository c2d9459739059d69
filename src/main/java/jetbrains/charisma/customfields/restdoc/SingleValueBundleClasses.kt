/*
 * Returns a fixed list of seven KClass references: five bundle element classes followed by
 * UserGroup and User.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildBundleElement
import jetbrains.charisma.customfields.complex.enumeration.EnumBundleElement
import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleElement
import jetbrains.charisma.customfields.complex.state.StateBundleElement
import jetbrains.charisma.customfields.complex.version.VersionBundleElement
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.security.UserGroup
import kotlin.reflect.KClass

internal object SingleValueBundleClasses : () -> List<KClass<*>> {
    /**
     * Each call builds a new list through listOf; the order is state, build, version, owned, enum,
     * then user group and user, so anything reading by position sees that sequence.
     */
    override fun invoke() = listOf(
            StateBundleElement::class,
            BuildBundleElement::class,
            VersionBundleElement::class,
            OwnedBundleElement::class,
            EnumBundleElement::class,
            UserGroup::class,
            User::class
    )
}
