/*
 * Keeps stored feature flag states in step when a user group is merged away or deleted.
 * groupMerged swaps the source group for the target in each state listing it; groupDeleted reuses
 * that path, and hasUsages scans every state in memory.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.PerGroupFlagValue
import jetbrains.youtrack.api.user.UserGroupMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import org.springframework.stereotype.Component

@Component
class FeatureFlagMergeHandler : UserGroupMergeHandler {

    override fun groupMerged(from: XdUserGroup, to: XdUserGroup) {
        for (state in XdFeatureFlagState.query(XdFeatureFlagState::groups contains from).asSequence()) {
            state.groups.remove(from)
            state.groups.add(to)
            // The provider's value is rebuilt from the already updated group set, so this must
            // follow the remove and add.
            featureFlagProvider.setValue(state.propertyName, PerGroupFlagValue.get(state.groups.asIterable()))
        }
    }

    override fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup) {
        groupMerged(deleted, successor)
    }

    override fun hasUsages(group: XdUserGroup): Boolean {
        return XdFeatureFlagState.all().toList().any {
            it.groups.contains(group)
        }
    }
}
