package jetbrains.charisma.persistent.project

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.UserConstraintValidationException

/**
 * A rule of the program broken by the value of one property of an entity; the message is shown to
 * the user as it is, next to that property.
 */
class FieldRelatedUserConstraintValidationException(message: String,
                                                   entity: TransientEntity,
                                                   val propertyName: String) : UserConstraintValidationException(message, entity) {

    override fun relatesTo(entity: TransientEntity, fieldIdent: Any?): Boolean =
            super.relatesTo(entity, fieldIdent) && fieldIdent == propertyName
}
