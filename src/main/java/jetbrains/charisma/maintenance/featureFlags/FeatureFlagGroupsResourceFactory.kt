/*
 * Builds the sub-resource for a feature flag's user-group collection: getSubResourceForEntity
 * wraps the parent flag, property and metadata in an anonymous ChildLinkSequenceResource.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceResource
import jetbrains.gap.resource.metadata.MetaData
import kotlin.reflect.KMutableProperty1

object FeatureFlagGroupsResourceFactory : ResourceFactory<FeatureFlag, Collection<UserGroup>> {
    override fun getSubResourceForEntity(
            parent: FeatureFlag,
            property: KMutableProperty1<FeatureFlag, Collection<UserGroup>>,
            meta: MetaData<FeatureFlag, Collection<UserGroup>>
    ): Any {
        return object : ChildLinkSequenceResource<FeatureFlag, UserGroup>(parent, property, meta) {
            /**
             * Each group supplied to the link is resolved through UserGroup.findSecured rather
             * than used as passed.
             */
            override fun doFind(value: UserGroup) = UserGroup.findSecured(value)
        }
    }
}
