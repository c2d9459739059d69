/*
 * Gives an abstract feature flag per-group behaviour: the selected groups become a value through
 * PerGroupFlagValue.get, and every existing user group is offered as a choice.
 */
package jetbrains.charisma.maintenance.featureFlags.base

import jetbrains.youtrack.api.features.FeatureFlagValue
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asIterable

abstract class PerGroupAbstractFeatureFlag(propertyName: String,
                                           defaultValue: Boolean = false) :
        AbstractFeatureFlag(propertyName, defaultValue) {

    /**
     * Because this delegates to PerGroupFlagValue.get, a selection that contains the all-users
     * group yields a global enabled value rather than a group list.
     */
    override fun getFlagValueForGroups(groups: Iterable<XdUserGroup>): FeatureFlagValue = PerGroupFlagValue.get(groups)

    override fun getAllPossibleUserGroups(): Iterable<XdUserGroup> = XdUserGroup.all().asIterable()
}
