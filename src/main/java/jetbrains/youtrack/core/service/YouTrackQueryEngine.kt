package jetbrains.youtrack.core.service

import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.iterate.EntityIterableBase

/**
 * The query engine of the application's entity store, with the iterables it keeps cached.
 */
interface YouTrackQueryEngine {
    /**
     * The id of the issue entity type in the store.
     */
    fun _issueType(): Int

    /**
     * All issues; its cached instance tells the project of an issue (a [SingleValueGetter]).
     */
    fun getAllIssues(): EntityIterableBase

    /**
     * The users of all user bundles; its cached instance tells the bundles of a user (a
     * [MultiValueGetter]).
     */
    fun getAllUsersInUserBundles(): EntityIterableBase

    /**
     * A cached iterable that maps an entity to one entity.
     */
    interface SingleValueGetter {
        fun getValue(id: EntityId): EntityId?
    }

    /**
     * A cached iterable that maps an entity to several entities.
     */
    interface MultiValueGetter {
        fun getValue(id: EntityId): Iterable<EntityId>?
    }
}
