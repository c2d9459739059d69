package jetbrains.charisma.main

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.issueFolders.IssuesFoldersResource
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.db.util.findStoredEntity
import jetbrains.youtrack.gaprest.db.util.xdEntityType
import jetbrains.youtrack.gaprest.transientEntityStore
import javax.ws.rs.WebApplicationException
import kotlin.reflect.KClass

/**
 * The entity of this class with the id [id], or null when there is no stored entity of its type
 * with that id.
 */
fun <T : DatabaseEntity> KClass<T>.findById(id: String): T? {
    val entity = findStoredEntity(id) ?: return null
    val type = java.xdEntityType()?.entityType
    if (type != null && entity.type !in transientEntityStore.queryEngine.typeAndSubTypes(type)) return null
    return XodusDatabase.wrap(java, entity)
}

/**
 * The entity of [clazz] with the id [id] (for issues also the readable id, such as "ABC-12"), or
 * null when there is none or the current user may not read it.
 */
fun <T : DatabaseEntity> findSecuredByIdOrNull(clazz: Class<T>, id: String): T? {
    val found = if (Issue::class.java.isAssignableFrom(clazz)) {
        Issue.issueFromIdOrNull(transientEntityStore, id)?.let { XodusDatabase.wrap(clazz, it.entity) }
    } else {
        clazz.kotlin.findById(id)
    }
    return found?.takeIf { it.canAccess() }
}

/**
 * The stored entity this entity names, or null when it names none or the current user may not
 * read it.
 */
fun <T : DatabaseEntity> T.findSecuredOrNull(): T? = try {
    find().takeIf { it.canAccess() }
} catch (e: WebApplicationException) {
    null
}

/**
 * The folder with the id [id] among this resource's folders.
 */
fun IssuesFoldersResource.getEntityById(id: String): IssueFolder =
        getAll().firstOrNull { it.id == id } as IssueFolder? ?: throw elementNotFound(id)
