/*
 * Ties one stored entity type to a single REST class. Subtypes get no class of their own.
 */
package jetbrains.youtrack.gaprest.db.mapping

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.XdEntityType

/**
 * All stored entities of [baseEntityType] stand as entities of [baseType].
 */
open class SimpleTypeMapping(override val baseEntityType: XdEntityType<*>, override val baseType: Class<out DatabaseEntity>) : TypeMapping {
    /**
     * A new set with only baseType, built on each read.
     */
    override val allTypes: Set<Class<out DatabaseEntity>>
        get() = setOf(baseType)

    /**
     * Every entity, whatever its subtype, is made into a baseType instance through its no-argument
     * constructor.
     */
    override fun wrap(it: Entity): DatabaseEntity = XodusDatabase.wrap(baseType, it)
}
