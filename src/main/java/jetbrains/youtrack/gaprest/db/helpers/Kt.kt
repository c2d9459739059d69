package jetbrains.youtrack.gaprest.db.helpers

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase

/**
 * The REST entity of [clazz] for this stored entity.
 */
fun <T : DatabaseEntity> Entity.kt(clazz: Class<T>): T? = XodusDatabase.wrap(clazz, this)
