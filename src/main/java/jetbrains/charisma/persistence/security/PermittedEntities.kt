package jetbrains.charisma.persistence.security

import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.iterate.EntityIterableBase

/**
 * Whether an entity that may be shown to some groups and users only is visible to the user: it is
 * when it names neither, when the user is one of its users, or in one of its groups.
 */
internal fun isPermitted(entity: Entity, userId: EntityId, userGroups: Set<EntityId>): Boolean {
    val groups = entity.getLinks("permittedGroup").toList()
    val users = entity.getLinks("permittedUser").toList()
    if (groups.isEmpty() && users.isEmpty()) return true
    return users.any { it.id == userId } ||
            groups.any { it.id in userGroups || it.getProperty("allUsersGroup") == true }
}

internal fun groupsOf(user: Entity): Set<EntityId> = user.getLinks("groups").map { it.id }.toSet()

/**
 * The comments of the source the user may read by their visibility: those shown to everyone, to the
 * user or to a group of the user, and the user's own.
 */
class FilterCommentsByPermittedGroupsIterable(
        private val user: TransientEntity,
        txn: PersistentStoreTransaction,
        @Suppress("unused") private val queryEngine: YouTrackTransientQueryEngine,
        val sourceIterable: EntityIterableBase
) : EntityIterableBase(txn) {

    override fun ids(txn: PersistentStoreTransaction): List<EntityId> {
        val userGroups = groupsOf(user)
        return sourceIterable.ids(txn).filter { id ->
            val comment = txn.entity(id)
            comment.getLink("author")?.id == user.id || isPermitted(comment, user.id, userGroups)
        }
    }
}

/**
 * The issues of the source the user may read: reported issues of the projects the user reads
 * ([read], null for all), those of projects where the user sees hidden things ([hidden]) whatever
 * their visibility, others by their visibility or when the user reported them; and the user's own
 * drafts in the projects of [draft] (null for all).
 */
class FilterPermissionsIterable(
        private val user: TransientEntity,
        txn: PersistentStoreTransaction,
        private val issues: EntityIterableBase,
        @Suppress("unused") private val queryEngine: YouTrackTransientQueryEngine,
        private val read: EntityIdSet?,
        private val hidden: EntityIdSet?,
        private val draft: EntityIdSet?
) : EntityIterableBase(txn) {

    override fun ids(txn: PersistentStoreTransaction): List<EntityId> {
        val userGroups = groupsOf(user)
        return issues.ids(txn).filter { id ->
            val issue = txn.entity(id)
            val project = issue.getLink("project")?.id
            val draftOwner = issue.getLink("draftOwner")
            if (draftOwner != null) {
                draftOwner.id == user.id && (draft == null || draft.contains(project))
            } else {
                (read == null || read.contains(project)) &&
                        (hidden == null || hidden.contains(project) ||
                                issue.getLink("reporter")?.id == user.id || isPermitted(issue, user.id, userGroups))
            }
        }
    }
}
