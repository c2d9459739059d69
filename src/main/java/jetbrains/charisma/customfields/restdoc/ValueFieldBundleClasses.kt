/*
 * Each call builds a read-only list of six entity classes for value fields: the build, version,
 * owned and enum bundle elements, then user groups and users.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildBundleElement
import jetbrains.charisma.customfields.complex.enumeration.EnumBundleElement
import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleElement
import jetbrains.charisma.customfields.complex.version.VersionBundleElement
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.security.UserGroup
import kotlin.reflect.KClass

internal object ValueFieldBundleClasses : () -> List<KClass<*>> {
    /**
     * The explicit KClass type argument widens the element type so the mixed classes share one
     * list type.
     */
    override fun invoke(): List<KClass<*>> = listOf<KClass<*>>(
            BuildBundleElement::class, VersionBundleElement::class, OwnedBundleElement::class, EnumBundleElement::class, UserGroup::class, User::class
    )
}
