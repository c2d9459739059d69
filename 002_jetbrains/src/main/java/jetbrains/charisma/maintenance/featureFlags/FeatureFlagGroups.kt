package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.youtrack.gaprest.db.DatabaseEntities
import jetbrains.youtrack.gaprest.db.util.asIterable
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.transientEntityStore

open class FeatureFlagGroups(featureFlag: FeatureFlag) : DatabaseEntities {
    private val flag = featureFlag.featureFlag!!

    override fun getEntityType(): Class<out UserGroup> = UserGroup::class.java

    override fun getIterable(): Iterable<Entity> = flag.value.getUserGroups().entityIterable

    override fun add(element: UserGroup): Boolean {
        val group = element.xdEntity
        // Groups outside allPossibleUserGroups are rejected with a bad request rather than
        // silently ignored.
        if (group in flag.getAllPossibleUserGroups()) {
            // The flag is re-enabled for the whole current set plus the new group.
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
        // Returns true even when the group was not in the set.
        flag.enableForGroups(flag.value.getUserGroups().asIterable() - element.xdEntity)
        return true
    }

    override fun getQueryEngine(): QueryEngine = transientEntityStore.queryEngine
}
