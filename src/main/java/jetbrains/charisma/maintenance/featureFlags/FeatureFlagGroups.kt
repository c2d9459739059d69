/*
 * Presents the user groups a feature flag is enabled for as a database-backed collection. Reads
 * come from the flag's current group set. Every add or remove rebuilds the full group list and
 * passes it to enableForGroups, and clearing turns the flag off.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.youtrack.gaprest.db.DatabaseEntities
import kotlinx.dnq.query.asIterable
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.transientEntityStore

open class FeatureFlagGroups(featureFlag: FeatureFlag) : DatabaseEntities<UserGroup> {
    /**
     * Captured once when the object is built; a wrapper without a flag fails here.
     */
    private val flag = featureFlag.featureFlag!!

    override val entityType: Class<out UserGroup> get() = UserGroup::class.java

    /**
     * Reread from the flag on each access, so it reflects changes made by add and remove.
     */
    override val iterable: Iterable<Entity> get() = flag.value.getUserGroups().entityIterable

    /**
     * Only groups returned by getAllPossibleUserGroups are accepted. Any other group raises a
     * localized bad-request error. Both add and remove return true whether or not membership
     * changed.
     */
    override fun add(element: UserGroup): Boolean {
        val group = element.xdEntity
        if (group in flag.getAllPossibleUserGroups()) {
            flag.enableForGroups(flag.value.getUserGroups().asIterable() + group)
        } else {
            throw LocalizedBadRequestException("FeatureFlag.cant_set_group")
        }
        return true
    }

    // Clearing the groups switches the flag off
    override fun clear() {
        flag.isEnabled = false
    }

    override fun remove(element: UserGroup): Boolean {
        // The flag's current groups minus this one; removing a group it does not contain passes
        // the set through unchanged.
        flag.enableForGroups(flag.value.getUserGroups().asIterable() - element.xdEntity)
        return true
    }

    override val queryEngine: QueryEngine get() = transientEntityStore.queryEngine
}
