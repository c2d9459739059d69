// Stand-in for the object layer's entity helpers and the property constraint base class.
package com.jetbrains.teamsys.dnq.database

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.SimplePropertyValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.query.metadata.PropertyMetaData

object EntityOperations {
    @JvmStatic
    fun remove(e: Entity?) {
        if (e == null || isRemoved(e)) return
        e.delete()
    }

    @JvmStatic
    fun isRemoved(e: Entity?): Boolean = when (e) {
        null -> true
        is TransientEntity -> e.isRemoved
        else -> try {
            e.getPropertyNames(); false
        } catch (ex: EntityRemovedInDatabaseException) {
            true
        }
    }

    @JvmStatic
    fun isNew(e: Entity?): Boolean = (e as? TransientEntity)?.isNew ?: false

    @JvmStatic
    fun equals(e1: Entity?, e2: Any?): Boolean {
        if (e1 === e2) return true
        if (e1 == null || e2 !is Entity) return false
        return e1.id == e2.id
    }

    @JvmStatic
    fun hasChanges(e: TransientEntity?, property: String): Boolean = e?.hasChanges(property) ?: false

    @JvmStatic
    fun hasChanges(e: TransientEntity?): Boolean = e?.hasChanges() ?: false

    @JvmStatic
    fun hasChangesExcepting(e: TransientEntity?, properties: Array<String>): Boolean = e?.hasChangesExcepting(properties) ?: false

    @JvmStatic
    fun isSaved(e: Entity?): Boolean = (e as? TransientEntity)?.isSaved ?: (e != null)
}

/** A check of one property's value, run on flush. */
abstract class PropertyConstraint<T> {
    abstract fun isValid(value: T?): Boolean

    abstract fun getExceptionMessage(propertyName: String, propertyValue: T?): String

    open fun getDisplayMessage(propertyName: String, propertyValue: T?): String = getExceptionMessage(propertyName, propertyValue)

    /** Null if the value passes, else the exception to report. */
    open fun check(entity: TransientEntity, propertyMetaData: PropertyMetaData, value: T?): SimplePropertyValidationException? {
        if (isValid(value)) return null
        val name = propertyMetaData.name
        return SimplePropertyValidationException(getExceptionMessage(name, value), getDisplayMessage(name, value), entity, name)
    }
}
