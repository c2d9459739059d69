// Stand-in for the object layer's constraint exceptions raised on flush.
package jetbrains.exodus.database.exceptions

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId

/** One broken constraint: a message for the log and one to show a user, and the entity concerned. */
open class DataIntegrityViolationException(message: String?, val displayMessage: String?, entity: Entity?) :
        RuntimeException(message) {
    constructor(message: String?) : this(message, message, null)
    constructor(message: String?, entity: Entity?) : this(message, message, entity)

    val entityId: EntityId? = entity?.id
    val entityType: String? = runCatching { entity?.type }.getOrNull()

    open fun relatesTo(entity: TransientEntity, fieldIdent: Any?): Boolean = entityId == entity.id
}

open class UserConstraintValidationException : DataIntegrityViolationException {
    constructor(message: String?) : super(message, message, null)
    constructor(message: String?, entity: Entity?) : super(message, message, entity)
    constructor(message: String?, displayMessage: String?, entity: Entity?) : super(message, displayMessage, entity)
}

open class SimplePropertyValidationException(message: String?, displayMessage: String?, entity: TransientEntity?, val propertyName: String?) :
        DataIntegrityViolationException(message, displayMessage, entity) {
    override fun relatesTo(entity: TransientEntity, fieldIdent: Any?) = super.relatesTo(entity, fieldIdent) && fieldIdent == propertyName
}

class NullPropertyException(entity: TransientEntity, propertyName: String) :
        SimplePropertyValidationException("Property [${entity.type}.$propertyName] of [$entity] cannot be empty",
                "Value of $propertyName is required", entity, propertyName)

class CardinalityViolationException(message: String, entity: TransientEntity, val associationName: String) :
        DataIntegrityViolationException(message, message, entity) {
    override fun relatesTo(entity: TransientEntity, fieldIdent: Any?) = super.relatesTo(entity, fieldIdent) && fieldIdent == associationName
}

class UniqueIndexViolationException(entity: TransientEntity, val propertyNames: List<String>, values: List<Any?>) :
        DataIntegrityViolationException(
                "Unique index violation for [${entity.type}] on ${propertyNames.joinToString()} = ${values.joinToString()}",
                "Value should be unique: " + values.joinToString(), entity)

class CantRemoveEntityException(entity: TransientEntity, message: String, val causeEntityPresentation: String, val incomingLinkNames: Collection<String>) :
        DataIntegrityViolationException(message, message, entity)

/** All constraints broken by one flush. */
open class ConstraintsValidationException(val causes: Set<DataIntegrityViolationException>) :
        RuntimeException(causes.joinToString("; ") { it.message ?: it.javaClass.simpleName }) {
    constructor(cause: DataIntegrityViolationException) : this(setOf(cause))

    init {
        causes.firstOrNull()?.let { initCause(it) }
    }

    override val message: String get() = causes.joinToString("; ") { it.message ?: it.javaClass.simpleName }
    val displayMessage: String get() = causes.joinToString("\n") { it.displayMessage ?: it.message ?: "" }
}
