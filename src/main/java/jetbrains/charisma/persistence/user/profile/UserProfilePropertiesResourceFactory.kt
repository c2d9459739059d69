/*
 * Builds the sub-resource for a profile's property collection by handing the parent profile, the
 * property reference and its metadata unchanged to a new UserProfilePropertiesResource.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.metadata.MetaData
import kotlin.reflect.KMutableProperty1

object UserProfilePropertiesResourceFactory : ResourceFactory<PropertiesUserProfile, Collection<UserProfileProperty>> {

    /**
     * A new resource is created on every call, and none is cached.
     */
    override fun getSubResourceForEntity(
        parent: PropertiesUserProfile,
        property: KMutableProperty1<PropertiesUserProfile, Collection<UserProfileProperty>>,
        meta: MetaData<PropertiesUserProfile, Collection<UserProfileProperty>>
    ): Any =
        UserProfilePropertiesResource(parent, property, meta)
}
