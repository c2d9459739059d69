package jetbrains.youtrack.gaprest.db.mapping

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEntityType

/**
 * Which REST classes stand for the stored entities of a type and its subtypes.
 */
interface TypeMapping {
    val baseEntityType: XdEntityType<*>

    val baseType: Class<out DatabaseEntity>

    val allTypes: Set<Class<out DatabaseEntity>>

    fun wrap(it: Entity): DatabaseEntity
}
