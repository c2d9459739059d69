package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.XdProjectDocument
import jetbrains.youtrack.core.persistent.XdVisibilityEntity
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.util.hasChanges

/**
 * A comment on a document of a project, which only some groups and users may be allowed to see.
 */
abstract class XdComment(entity: Entity) : XdEntity(entity), XdVisibilityEntity {
    companion object : XdNaturalEntityType<XdComment>("Comment", LegacyStoreContainer)

    abstract var created: Long
    abstract var updated: Long
    abstract var text: String?
    abstract var author: XdUser
    abstract var updatedBy: XdUser?

    /** The document the comment is on. */
    abstract val container: XdProjectDocument<*, *>

    override val permittedOwner: XdUser? get() = author

    /** An edit of the text by a user is stamped with its time and the user. */
    override fun beforeFlush() {
        super.beforeFlush()
        val user = xdLoggedInUserOrNull
        if (!isNew && hasChanges(XdComment::text) && user != null && !user.isSystem) {
            updated = System.currentTimeMillis()
            updatedBy = user
        }
    }
}
